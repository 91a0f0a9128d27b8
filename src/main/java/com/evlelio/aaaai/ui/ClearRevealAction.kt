/*
 * No-argument callback that only forwards to the view model's clearReveal.
 */
package com.evlelio.aaaai.ui

private class ClearRevealAction(
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
            viewModel.clearReveal()
    }
}
