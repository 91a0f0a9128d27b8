/*
 * Holds a swap quote whose amounts stay strings; Gson maps receive_estimate and receive_minimum
 * onto the camelCase fields.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletSwapQuote(
    @SerializedName("receive_estimate")
    val receiveEstimate: String? = null,
    @SerializedName("receive_minimum")
    val receiveMinimum: String? = null,
    val fee: String? = null,
    val rate: String? = null,
)
