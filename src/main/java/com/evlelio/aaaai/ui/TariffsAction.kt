/*
 * Click handler that only sets the flag showing the tariffs dialog.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class TariffsAction(
    private val showTariffsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTariffsDialog.value = true
    }
}
