/*
 * Submits the current withdraw amount and address text to the view model. The dialog closes only
 * when the result callback reports success and stays open on failure.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SubmitWithdrawAction(
    private val viewModel: AgiCardsViewModel,
    private val withdrawAmount: MutableState<String>,
    private val withdrawAddress: MutableState<String>,
    private val showWithdrawDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                viewModel.withdrawCardAccount(withdrawAmount.value, withdrawAddress.value) { ok -> if (ok) showWithdrawDialog.value = false }
    }
}
