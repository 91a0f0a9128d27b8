/*
 * Pairs a status string with optional settings and an optional message.
 */
package com.evlelio.aaaai.data.api

data class VideoAgentSettingsResponse(
    val status: String,
    val settings: VideoAgentSettings? = null,
    val message: String? = null,
)
