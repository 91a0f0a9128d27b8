/*
 * Click handler requesting a one-time code for the "wallet_provisioning" purpose.
 */
package com.evlelio.aaaai.ui

internal class FetchWalletProvisioningOtpAction(
    private val viewModel: AgiCardsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.fetchOTP("wallet_provisioning")
    }
}
