/*
 * Click handler that only forwards to the view model's ensureCardAccount call.
 */
package com.evlelio.aaaai.ui

internal class EnsureCardAccountAction(
    private val viewModel: AgiCardsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.ensureCardAccount()
    }
}
