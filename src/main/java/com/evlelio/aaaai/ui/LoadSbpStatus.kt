/*
 * Click handler whose only action is asking the view model to load SBP status.
 */
package com.evlelio.aaaai.ui

internal class LoadSbpStatus(
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadSBPStatus()
    }
}
