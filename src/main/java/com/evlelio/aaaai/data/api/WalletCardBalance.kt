package com.evlelio.aaaai.data.api

/**
 * Wallet card balance amounts.
 */
data class WalletCardBalance(
    val available: String? = null,
    val pending: String? = null,
    val processing: String? = null
)
