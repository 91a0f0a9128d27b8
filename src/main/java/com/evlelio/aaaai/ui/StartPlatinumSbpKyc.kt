/*
 * Starts SBP KYC through the view model, making the same call as StartSbpKyc.
 */
package com.evlelio.aaaai.ui

internal class StartPlatinumSbpKyc(
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startSBPKYC()
    }
}
