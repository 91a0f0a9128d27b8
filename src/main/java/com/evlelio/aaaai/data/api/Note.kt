/*
 * Models a note with optional audio, tags and timestamps. It derives from those fields whether
 * audio is present and a date trimmed to ten characters.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class Note(
    val id: Int,
    val title: String = "",
    val content: String = "",
    val transcript: String? = null,
    @SerializedName("audio_object_key") val audioObjectKey: String? = null,
    @SerializedName("audio_duration_secs") val audioDurationSecs: Double? = null,
    val source: String? = null,
    val tags: List<String> = emptyList(),
    @SerializedName("calendar_date") val calendarDate: String? = null,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("llm_last_used") val llmLastUsed: String? = null,
    @SerializedName("content_language") val contentLanguage: String? = null,
) {
    /**
     * True if there is an audio key or the duration is positive; a null duration counts as 0.0, so
     * a null key with no duration gives false.
     */
    val hasAudio: Boolean get() = audioObjectKey != null || (audioDurationSecs ?: 0.0) > 0.0
    /**
     * Keeps at most the first ten characters, so "ABCDEFGHIJKL" gives "ABCDEFGHIJ"; a null date
     * gives "".
     */
    val displayDate: String get() = calendarDate?.take(10) ?: ""
}
