/*
 * Builds the expert settings payload and puts it to the server. On success it stores the returned
 * settings in state, and any exception is ignored.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ExpertOverride

internal suspend fun MainViewModel.saveExpertSettings(
    defaultProvider: String,
    defaultModel: String?,
    experts: Map<String, ExpertOverride>
) {
    try {
        // A null default model is sent as an empty string, so the key is always present.
        val payload = mutableMapOf<String, Any>(
            "default_provider" to defaultProvider.trim(),
            "default_model" to defaultModel?.trim().orEmpty()
        )
        val expertsMap = mutableMapOf<String, Map<String, String?>>()
        // Each expert always gets both keys; a null provider or model is sent as "".
        experts.forEach { (key, value) ->
            expertsMap[key] = mapOf(
                "provider" to (value.provider ?: ""),
                "model" to (value.model ?: "")
            )
        }
        payload["experts"] = expertsMap

        val response = api.service.putExpertSettings(payload)
        if (response.body()?.status == "success") {
            // This can set null if the success body carries no settings.
            _expertSettings.value = response.body()?.settings
        }
    } catch (_: Exception) {
    }
}
