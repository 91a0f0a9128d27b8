/*
 * Stores the typed withdraw address, then requests a new withdraw quote that pairs the current
 * amount with the new address.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class WithdrawAddressChange(
    private val viewModel: AgiCardsViewModel,
    private val withdrawAddress: MutableState<String>,
    private val withdrawAmount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        withdrawAddress.value = value
        // Editing either field requests a quote for both current values.
        viewModel.fetchWithdrawQuote(withdrawAmount.value, value)
    }
}
