/*
 * Top-up quote amounts kept as nullable strings, null when absent.
 */
package com.evlelio.aaaai.data.api

data class WalletCardTopupQuote(
    val total: String? = null,
    val credited: String? = null,
    val fee: String? = null,
    val gas: String? = null
)
