/*
 * Stores each typed swap amount, then requests a fresh swap quote for that same raw text.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SwapAmountChange(
    private val viewModel: AgiCardsViewModel,
    private val swapAmount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        swapAmount.value = value
        viewModel.fetchSwapQuote(value)
    }
}
