/*
 * Gson-mapped card reveal data: pan, expiry, cvv, cardholder and reveal URL, each null when
 * absent.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardReveal(
    val pan: String? = null,
    val expiry: String? = null,
    val cvv: String? = null,
    val cardholder: String? = null,
    @SerializedName("reveal_url") val revealUrl: String? = null,
)
