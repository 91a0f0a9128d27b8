/*
 * Gson-mapped verification state; any field missing from the JSON stays null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SBPKYC(
    val verified: Boolean? = null,
    @SerializedName("next_action") val nextAction: String? = null,
    @SerializedName("kyc_url") val kycUrl: String? = null
)
