/*
 * Click handler that forwards to the view model's freeze toggle.
 */
package com.evlelio.aaaai.ui

internal class ToggleFreezeAction(
    private val viewModel: AgiCardsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFreeze()
    }
}
