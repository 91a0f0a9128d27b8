/*
 * Callback that hides the tariffs dialog by setting its shared visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class TariffsDialogDismiss(
    private val showTariffsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTariffsDialog.value = false
    }
}
