/*
 * Lists video sessions, read from the video_sessions key, next to a status string.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class VideoSessionsResponse(
    val status: String,
    @SerializedName("video_sessions") val videoSessions: List<VideoSession>? = null
)
