package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.LiveResponse

/**
 * Voice-only send: posts the transcript with voice_only=true and reports the raw response,
 * or null on any failure.
 */
internal suspend fun MainViewModel.sendVoiceLiveMessage(
    transcript: String,
    newSession: Boolean,
    videoSessionId: Int?,
    language: String?,
    onResult: (LiveResponse?) -> Unit
) {
    try {
        @Suppress("UNCHECKED_CAST")
        val body = buildMap<String, Any?> {
            put("transcript", transcript)
            // Marks the request as voice-only.
            put("voice_only", true)
            // new_session is sent only when true and omitted otherwise.
            if (newSession) put("new_session", true)
            if (videoSessionId != null) put("video_session_id", videoSessionId)
            // Web search first is requested on every voice send.
            put("use_web_search_first", true)
            // Language hint, defaulting to English
            put("language", language ?: "en")
        }.filterValues { it != null } as Map<String, Any>
        val response = api.service.live(body)
        // An HTTP error and a thrown exception both produce null, so callers cannot tell them
        // apart.
        if (response.isSuccessful) onResult(response.body()) else onResult(null)
    } catch (e: Exception) {
        onResult(null)
    }
}
