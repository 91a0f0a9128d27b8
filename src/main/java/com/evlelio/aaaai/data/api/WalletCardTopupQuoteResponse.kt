/*
 * Pairs status with a top-up quote; either may be null.
 */
package com.evlelio.aaaai.data.api

data class WalletCardTopupQuoteResponse(
    val status: String? = null,
    val quote: WalletCardTopupQuote? = null
)
