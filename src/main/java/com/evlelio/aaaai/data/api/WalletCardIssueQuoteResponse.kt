/*
 * Wraps a card issue quote together with a response status string.
 */
package com.evlelio.aaaai.data.api

data class WalletCardIssueQuoteResponse(
    val status: String? = null,
    val quote: WalletCardIssueQuote? = null,
)
