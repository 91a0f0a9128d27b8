package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Model for voice/TTS settings.
 */
data class VoiceSettings(
    @SerializedName("tts_provider")
    val ttsProvider: String? = null,
    @SerializedName("tts_voice")
    val ttsVoice: String? = null,
    @SerializedName("tts_speed")
    val ttsSpeed: Double? = null,
    @SerializedName("tts_api_key")
    val ttsApiKey: String? = null,
    @SerializedName("openai_tts_model")
    val openaiTtsModel: String? = null,
    @SerializedName("coqui_server_url")
    val coquiServerUrl: String? = null,
    @SerializedName("coqui_speaker")
    val coquiSpeaker: String? = null,
    @SerializedName("coqui_language")
    val coquiLanguage: String? = null
)
