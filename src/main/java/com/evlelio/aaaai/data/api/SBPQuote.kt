/*
 * Carries one quote whose token, amounts and rate are strings, mapped from snake_case JSON keys.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * The amounts stay strings here, so callers must parse them before doing any math.
 */
data class SBPQuote(
    @SerializedName("quote_token") val quoteToken: String? = null,
    @SerializedName("fiat_amount") val fiatAmount: String? = null,
    @SerializedName("crypto_amount") val cryptoAmount: String? = null,
    val rate: String? = null,
)
