/*
 * Stores the typed amount in shared state and then requests a quote for it, so each call triggers
 * a new quote request.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class QuoteSbpTopup(
    private val viewModel: AgiCardsViewModel,
    private val sbpAmount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(amount: String) {
        sbpAmount.value = amount
        viewModel.quoteSBPTopup(amount)
    }
}
