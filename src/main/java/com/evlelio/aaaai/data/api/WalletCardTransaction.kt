/*
 * Card transaction record; every field is nullable with a null default, so absent values stay
 * null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardTransaction(
    val id: Int? = null,
    val description: String? = null,
    val merchant: String? = null,
    val amount: String? = null,
    @SerializedName("billing_amount")
    val billingAmount: String? = null,
    @SerializedName("local_amount")
    val localAmount: String? = null,
    val txid: String? = null,
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
