/*
 * Click handler that shows the withdraw dialog and fetches a quote for the amount and address
 * already entered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class OpenWithdrawDialogAction(
    private val viewModel: AgiCardsViewModel,
    private val showWithdrawDialog: MutableState<Boolean>,
    private val withdrawAmount: MutableState<String>,
    private val withdrawAddress: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showWithdrawDialog.value = true
        // Both values are read at click time.
        viewModel.fetchWithdrawQuote(withdrawAmount.value, withdrawAddress.value)
    }
}
