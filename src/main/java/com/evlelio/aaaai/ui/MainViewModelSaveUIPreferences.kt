/*
 * Sends UI preferences to the server without reading the response, and any exception is ignored.
 */
package com.evlelio.aaaai.ui

internal suspend fun MainViewModel.saveUIPreferencesOnServer(
    appearance: String,
    language: String,
    humanLikeMode: Boolean
) {
    try {
        api.service.saveUIPreferences(
            mapOf(
                "appearance" to appearance,
                "language" to language,
                "human_like_mode" to humanLikeMode
            )
        )
    } catch (_: Exception) { }
}
