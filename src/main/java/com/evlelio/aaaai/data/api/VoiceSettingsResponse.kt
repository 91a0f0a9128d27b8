package com.evlelio.aaaai.data.api

/**
 * Response wrapper for voice settings API.
 */
data class VoiceSettingsResponse(
    val status: String,
    val settings: VoiceSettings? = null,
    val message: String? = null
)
