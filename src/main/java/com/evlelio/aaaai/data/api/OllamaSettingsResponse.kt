/*
 * Pairs a status string with a nullable list of OllamaSettingItem entries.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class OllamaSettingsResponse(
    val status: String,
    @SerializedName("ollama_settings") val ollamaSettings: List<OllamaSettingItem>? = null
)
