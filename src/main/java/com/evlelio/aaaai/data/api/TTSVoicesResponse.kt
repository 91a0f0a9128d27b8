/*
 * Pairs a required status string with an optional list of voice entries.
 */
package com.evlelio.aaaai.data.api

data class TTSVoicesResponse(
    val status: String,
    val voices: List<TTSVoiceItem>? = null
)
