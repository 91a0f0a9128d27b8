/*
 * Stores the typed withdraw amount, then requests a new withdraw quote that pairs it with the
 * current address state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class WithdrawAmountChange(
    private val viewModel: AgiCardsViewModel,
    private val withdrawAmount: MutableState<String>,
    private val withdrawAddress: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        withdrawAmount.value = value
        // The new value is passed directly, matching what was just written to the amount state.
        viewModel.fetchWithdrawQuote(value, withdrawAddress.value)
    }
}
