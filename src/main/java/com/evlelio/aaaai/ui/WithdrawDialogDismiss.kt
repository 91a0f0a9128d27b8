/*
 * Callback that hides the withdraw dialog by setting its shared visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class WithdrawDialogDismiss(
    private val showWithdrawDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showWithdrawDialog.value = false
    }
}
