package com.evlelio.aaaai.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.evlelio.aaaai.data.api.SBPOrderMapping

internal class CancelSbpTopup(
    private val sbpMappingDelegate: State<SBPOrderMapping?>,
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        val sbpMapping by sbpMappingDelegate
        // Does nothing unless a mapping with an order id is present.
        sbpMapping?.orderId?.let { orderId ->
            viewModel.cancelSBPTopup(orderId)
        }
    }
}
