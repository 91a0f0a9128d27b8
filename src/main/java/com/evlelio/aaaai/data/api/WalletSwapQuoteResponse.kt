/*
 * Wraps an optional swap quote with a status string, both null by default.
 */
package com.evlelio.aaaai.data.api

data class WalletSwapQuoteResponse(
    val status: String? = null,
    val quote: WalletSwapQuote? = null,
)
