/*
 * Describes a rate with minimum and maximum fiat amounts, all nullable strings read from
 * snake_case keys.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SBPRate(
    val rate: String? = null,
    @SerializedName("min_fiat_amount") val minFiatAmount: String? = null,
    @SerializedName("max_fiat_amount") val maxFiatAmount: String? = null,
)
