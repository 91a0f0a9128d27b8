/*
 * Pairs status with a withdrawal quote; either may be null.
 */
package com.evlelio.aaaai.data.api

data class WalletCardWithdrawQuoteResponse(
    val status: String? = null,
    val quote: WalletCardWithdrawQuote? = null
)
