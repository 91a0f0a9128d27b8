/*
 * Holds one swap order; Gson reads the JSON key order_id into orderId, and every field may be
 * null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletSwapOrder(
    @SerializedName("order_id")
    val orderId: String? = null,
    val status: String? = null,
    val received: String? = null,
    val message: String? = null,
)
