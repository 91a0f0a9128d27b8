/*
 * Gson-mapped card order record; every property is nullable and defaults to null, so absent JSON
 * keys stay null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardOrder(
    val id: Int? = null,
    val kind: String? = null,
    val status: String? = null,
    val amount: String? = null,
    @SerializedName("card_id") val cardId: Int? = null,
    @SerializedName("card_last4") val cardLast4: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
