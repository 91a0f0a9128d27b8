/*
 * Quoted cost breakdown for closing a wallet card, with amounts kept as strings; three fields map
 * snake_case JSON keys, and any missing key leaves its field null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardCloseQuote(
    val total: String? = null,
    @SerializedName("issuer_fee") val issuerFee: String? = null,
    @SerializedName("close_fee") val closeFee: String? = null,
    val gas: String? = null,
    val refund: WalletCardRefundQuote? = null,
    @SerializedName("refund_eta_typical") val refundEtaTypical: String? = null
)
