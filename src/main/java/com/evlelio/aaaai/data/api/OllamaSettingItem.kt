/*
 * Describes one Ollama setting; SerializedName maps the snake_case JSON keys to these camelCase
 * properties, and every field but id and ollamaUrl is nullable.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class OllamaSettingItem(
    val id: Int,
    @SerializedName("ollama_url") val ollamaUrl: String,
    @SerializedName("setting_name") val settingName: String? = null,
    @SerializedName("default_model") val defaultModel: String? = null,
    @SerializedName("vision_model") val visionModel: String? = null,
    @SerializedName("coding_model") val codingModel: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null
)
