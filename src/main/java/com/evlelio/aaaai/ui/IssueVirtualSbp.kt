/*
 * Asks the view model to issue a "virtual" platinum SBP item, passing no KYC data.
 */
package com.evlelio.aaaai.ui

internal class IssueVirtualSbp(
    private val viewModel: AgiCardsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.issuePlatinumSBP("virtual")
    }
}
