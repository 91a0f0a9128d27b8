/*
 * Starts a swap of the current amount text via swapTRX, closing the swap dialog only when the
 * callback reports success.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SwapTrxAction(
    private val viewModel: AgiCardsViewModel,
    private val swapAmount: MutableState<String>,
    private val showSwapDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                viewModel.swapTRX(swapAmount.value) { ok -> if (ok) showSwapDialog.value = false }
    }
}
