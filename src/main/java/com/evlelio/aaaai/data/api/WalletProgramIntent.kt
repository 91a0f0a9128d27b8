/*
 * Describes one order: its kind, USD fee, fiat and crypto amounts, rate and status, with each
 * value optional.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Amounts and rate are strings, so any arithmetic needs them parsed first.
 */
data class WalletProgramIntent(
    @SerializedName("order_id")
    val orderId: String? = null,
    val kind: String? = null,
    @SerializedName("fee_usd")
    val feeUsd: String? = null,
    @SerializedName("fiat_amount")
    val fiatAmount: String? = null,
    @SerializedName("crypto_amount")
    val cryptoAmount: String? = null,
    val rate: String? = null,
    val status: String? = null,
)
