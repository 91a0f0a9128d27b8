/*
 * Callback that hides the reports dialog by setting its shared visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ReportsDialogDismiss(
    private val showReportsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReportsDialog.value = false
    }
}
