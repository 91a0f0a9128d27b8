/*
 * Click handler whose only action is starting SBP KYC through the view model.
 */
package com.evlelio.aaaai.ui

internal class StartSbpKyc(
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startSBPKYC()
    }
}
