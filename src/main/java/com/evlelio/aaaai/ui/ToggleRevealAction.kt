/*
 * Click handler that reveals card details when none are held, otherwise clears them.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.WalletCardReveal

internal class ToggleRevealAction(
    private val revealed: WalletCardReveal?,
    private val viewModel: AgiCardsViewModel,
) : () -> Unit {
    override fun invoke() {
        // Uses the revealed value captured at construction.
        if (revealed == null) {
            viewModel.revealCard()
        } else {
            viewModel.clearReveal()
        }
    }
}
