/*
 * Cancels the pending SBP top-up by passing the order id from the current mapping to the view
 * model.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.SBPOrderMapping

internal class CancelSbpTopup(
    private val sbpMapping: State<SBPOrderMapping?>,
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        // When there is no mapping, or it holds no order id, the call does nothing.
        sbpMapping.value?.orderId?.let { orderId ->
            viewModel.cancelSBPTopup(orderId)
        }
    }
}
