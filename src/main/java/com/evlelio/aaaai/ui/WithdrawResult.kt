/*
 * Result callback that closes the withdraw dialog on success and leaves it open otherwise.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

private class WithdrawResult(
    private val showWithdrawDialog: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
                if (value) showWithdrawDialog.value = false
    }
}
