package com.evlelio.aaaai.ui

/** Store an API key for a provider and reload the key list on success. */
internal suspend fun MainViewModel.runAddApiKey(
    provider: String,
    apiKey: String,
    keyName: String?,
) {
    try {
        val payload = mutableMapOf<String, String>("provider" to provider, "api_key" to apiKey)
        // key_name is sent only when non-blank, so an empty name is never stored.
        if (!keyName.isNullOrBlank()) payload["key_name"] = keyName
        val response = api.service.addApiKey(payload)
        // The key list reloads only on a "success" status; other outcomes leave it unchanged.
        if (response.body()?.status == "success") loadApiKeys()
    } catch (e: Exception) { /* ignore */ }
}
