/*
 * Click handler requesting a one-time code for the "payment_3ds" purpose.
 */
package com.evlelio.aaaai.ui

internal class Fetch3dsOtpAction(
    private val viewModel: AgiCardsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.fetchOTP("payment_3ds")
    }
}
