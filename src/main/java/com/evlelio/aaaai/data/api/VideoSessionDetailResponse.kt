/*
 * Carries one session's id, read from session_id, with an optional title and list of ChatMessage.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class VideoSessionDetailResponse(
    val status: String,
    @SerializedName("session_id") val sessionId: Int,
    val title: String? = null,
    val messages: List<ChatMessage>? = null
)
