/*
 * Describes one wallet card parsed from JSON by Gson; SerializedName maps the snake_case keys, and
 * every property defaults to null when its key is absent.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardInfo(
    val id: Int? = null,
    val last4: String? = null,
    val status: String? = null,
    @SerializedName("status_normalized")
    val statusNormalized: String? = null,
    val available: String? = null,
    val balance: WalletCardBalance? = null,
    @SerializedName("card_pan_url")
    val cardPanUrl: String? = null,
    @SerializedName("otp_available")
    val otpAvailable: Boolean? = null,
)
