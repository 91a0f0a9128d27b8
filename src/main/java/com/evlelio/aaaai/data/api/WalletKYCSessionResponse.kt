/*
 * Gson-mapped body holding status, url and a session_id key read into sessionId.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletKYCSessionResponse(
    val status:     String? = null,
    val url:        String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
)
