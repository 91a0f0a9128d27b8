/*
 * Click handler that only sets the flag showing the platinum dialog.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatinumAction(
    private val showPlatinumDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPlatinumDialog.value = true
    }
}
