/*
 * Saves the Ollama connection settings. On success it reloads them from the server, so state shows
 * what was stored, and any exception is ignored.
 */
package com.evlelio.aaaai.ui

internal suspend fun MainViewModel.saveOllamaSetting(
    ollamaUrl: String,
    defaultModel: String?,
    codingModel: String?,
    visionModel: String?,
    settingId: Int?
) {
    try {
        // Only the trimmed URL is always sent. Blank model names and a null setting id are left
        // out.
        val payload = mutableMapOf<String, Any>(
            "ollama_url" to ollamaUrl.trim()
        ).apply {
            if (!defaultModel.isNullOrBlank()) put("default_model", defaultModel.trim())
            if (!codingModel.isNullOrBlank()) put("coding_model", codingModel.trim())
            if (!visionModel.isNullOrBlank()) put("vision_model", visionModel.trim())
            if (settingId != null) put("setting_id", settingId)
        }
        val response = api.service.saveOllamaSettings(payload)
        if (response.body()?.status == "success") {
            loadOllamaSettings()
        }
    } catch (_: Exception) { }
}
