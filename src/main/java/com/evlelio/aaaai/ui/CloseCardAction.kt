/*
 * Click handler that requests a close quote, then shows the close-card confirmation.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class CloseCardAction(
    private val viewModel: AgiCardsViewModel,
    private val showCloseConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.fetchCloseQuote()
        showCloseConfirm.value = true
    }
}
