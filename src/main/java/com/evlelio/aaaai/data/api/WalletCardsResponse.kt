/*
 * Gson-mapped JSON body carrying a wallet address, per-currency available amounts as strings,
 * cards, card orders, holder name and email, one product and a product list. It also carries
 * status, message, hint and code text.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardsResponse(
    val status:           String?           = null,
    val configured:       Boolean?          = null,
    val address:          String?           = null,
    @SerializedName("available_usdt") val availableUsdt: String? = null,
    @SerializedName("available_trx")  val availableTrx:  String? = null,
    @SerializedName("available_usdc") val availableUsdc: String? = null,
    val cards:            List<WalletCardInfo>?   = null,
    @SerializedName("card_orders") val cardOrders: List<WalletCardOrder>? = null,
    @SerializedName("holder_name") val holderName: String?   = null,
    val email:            String?           = null,
    val product:          WalletCardProduct? = null,
    val products:         List<WalletCardProduct>? = null,
    val message:          String?           = null,
    val hint:             String?           = null,
    val code:             String?           = null,
)
