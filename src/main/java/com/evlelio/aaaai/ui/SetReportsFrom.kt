/*
 * Passes each new reports "from" value straight to the view model.
 */
package com.evlelio.aaaai.ui

internal class SetReportsFrom(
    private val viewModel: AgiCardsViewModel
) : (String) -> Unit {
    override fun invoke(from: String) {
                viewModel.setReportsFrom(from)
    }
}
