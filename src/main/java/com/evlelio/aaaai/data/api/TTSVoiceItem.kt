/*
 * Holds one voice entry: an id, a display name and an optional gender.
 */
package com.evlelio.aaaai.data.api

data class TTSVoiceItem(
    val id: String,
    val name: String,
    val gender: String? = null
)
