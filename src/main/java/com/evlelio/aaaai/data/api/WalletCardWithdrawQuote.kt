/*
 * Withdrawal quote with fee breakdown; amounts stay strings and any may be null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardWithdrawQuote(
    @SerializedName("network_fee")
    val networkFee: String? = null,
    @SerializedName("platform_fee")
    val platformFee: String? = null,
    @SerializedName("total_fee")
    val totalFee: String? = null,
    val amount: String? = null,
    @SerializedName("recipient_receives")
    val recipientReceives: String? = null
)
