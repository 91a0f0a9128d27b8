/*
 * Posts a live request and reports the outcome only through onResult, never by return or throw.
 * Image, video session id and UI language are added only when present or non-blank. A reply counts
 * as success only when its status is "success" and its response is non-null.
 */
package com.evlelio.aaaai.ui

internal suspend fun MainViewModel.sendLiveMessage(
    transcript: String,
    newSession: Boolean,
    useWebSearchFirst: Boolean,
    imageBase64: String?,
    videoSessionId: Int?,
    onResult: (Result<LiveSendResult>) -> Unit
) {
    try {
        val body = mutableMapOf<String, Any>(
            "transcript" to transcript,
            "new_session" to newSession,
            "use_web_search_first" to useWebSearchFirst
        )
        if (imageBase64 != null) body["image"] = imageBase64
        if (videoSessionId != null) body["video_session_id"] = videoSessionId
        if (_uiLang.value.isNotBlank()) body["language"] = _uiLang.value
        val response = api.service.live(body)
        val data = response.body()
        when {
            data?.status == "success" && data.response != null -> {
                onResult(Result.success(LiveSendResult(data.response, data.videoSessionId)))
            }
            else -> {
                // Uses the non-blank response text, then the non-blank message, then a fixed
                // fallback.
                val msg = data?.response?.takeIf { it.isNotBlank() }
                    ?: data?.message?.takeIf { it.isNotBlank() } ?: "Request failed"
                onResult(Result.failure(Exception(msg)))
            }
        }
    } catch (e: Exception) {
        // Network or parsing exceptions become failures.
        onResult(Result.failure(e))
    }
}
