/*
 * Click handler that opens the swap dialog prefilled with the available TRX and quotes that
 * amount.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SwapAction(
    private val viewModel: AgiCardsViewModel,
    private val availableTRX: State<String>,
    private val swapAmount: MutableState<String>,
    private val showSwapDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        swapAmount.value = availableTRX.value
        showSwapDialog.value = true
        // Reads swapAmount after the copy, so the quote matches the prefilled value.
        viewModel.fetchSwapQuote(swapAmount.value)
    }
}
