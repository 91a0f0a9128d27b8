package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class QuoteSbpTopup(
    private val viewModel: AgiCardsViewModel,
    private val sbpAmountDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(amount: String) {
        var sbpAmount by sbpAmountDelegate
        // Every keystroke requests a quote; this stored amount is what SbpTopupClick submits.
        sbpAmount = amount
        viewModel.quoteSBPTopup(amount)
    }
}
