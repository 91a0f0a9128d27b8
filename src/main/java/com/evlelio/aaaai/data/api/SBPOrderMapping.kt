/*
 * Links an order to a card, with status and amounts read from snake_case JSON keys.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SBPOrderMapping(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("card_id") val cardId: String? = null,
    val status: String? = null,
    @SerializedName("fiat_amount") val fiatAmount: String? = null,
    @SerializedName("crypto_amount") val cryptoAmount: String? = null,
    @SerializedName("net_amount") val netAmount: String? = null
)
