/*
 * Callback that hides the analytics dialog by setting its shared visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class AnalyticsDialogDismiss(
    private val showAnalyticsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAnalyticsDialog.value = false
    }
}
