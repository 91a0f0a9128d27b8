/*
 * Carries a status, one card's info and its transaction list, each nullable.
 */
package com.evlelio.aaaai.data.api

data class WalletCardDetailResponse(
    val status: String? = null,
    val card: WalletCardInfo? = null,
    val transactions: List<WalletCardTransaction>? = null
)
