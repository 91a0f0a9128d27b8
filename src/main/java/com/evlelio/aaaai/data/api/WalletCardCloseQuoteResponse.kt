/*
 * Pairs a status string with an optional close quote; both may be null.
 */
package com.evlelio.aaaai.data.api

data class WalletCardCloseQuoteResponse(
    val status: String? = null,
    val quote: WalletCardCloseQuote? = null
)
