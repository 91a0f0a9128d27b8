/*
 * Holds a card's one-time code and its details, with snake_case keys such as expires_in mapped to
 * properties through SerializedName.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardOTP(
    val code: String? = null,
    val kind: String? = null,
    @SerializedName("expires_in")
    val expiresIn: Int? = null,
    @SerializedName("card_last4")
    val cardLast4: String? = null,
    val provider: String? = null,
    val message: String? = null,
)
