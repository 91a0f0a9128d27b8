/*
 * Gson-mapped body with status, verified, configured and enforced flags, session_id and url, all
 * nullable.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletKYCStatusResponse(
    val status:   String? = null,
    val verified: Boolean? = null,
    val configured: Boolean? = null,
    val enforced:   Boolean? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    val url:      String? = null,
)
