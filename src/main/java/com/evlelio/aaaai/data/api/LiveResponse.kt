/*
 * Holds a required status, optional response and message text, and an optional video_session_id
 * integer.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class LiveResponse(
    val status: String,
    val response: String? = null,
    val message: String? = null,
    @SerializedName("video_session_id") val videoSessionId: Int? = null
)
