/*
 * Callback that hides the email dialog by setting its shared visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class EmailDialogDismiss(
    private val showEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEmailDialog.value = false
    }
}
