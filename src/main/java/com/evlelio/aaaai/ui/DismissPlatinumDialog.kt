/*
 * Sets the shared showPlatinumDialog flag to false; calling it when the flag is already false
 * changes nothing.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class DismissPlatinumDialog(
    private val showPlatinumDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPlatinumDialog.value = false
    }
}
