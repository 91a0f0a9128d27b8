/*
 * Sends one message to the on-device model and passes the reply, together with the speech, list
 * and UI state, to handleReply. Only the last ten entries of the conversation go to the model as
 * context. Any exception from generation or reply handling is caught and reported through
 * errorMessage instead of propagating.
 */
package com.evlelio.aaaai.ui

import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.offline.LocalModelService
import kotlinx.coroutines.CoroutineScope

suspend fun sendMessage(
    text: String,
    lang: String,
    messages: MutableState<List<Pair<String, String>>>,
    tts: TextToSpeech,
    scope: CoroutineScope,
    isSpeaking: MutableState<Boolean>,
    transcript: MutableState<String>,
    partialTranscript: MutableState<String>,
    isLive: MutableState<Boolean>,
    speechRecognizer: SpeechRecognizer,
    speechLang: String,
    scrollState: LazyListState,
    errorMessage: MutableState<String>
) {
    try {
        // Convert messages for on-device model context
        val history = messages.value.takeLast(10).map { (role, content) ->
            Pair(role, content)
        }

        // Single on-device inference call
        val deviceResponse = LocalModelService
            .generate(text, history, lang)

        handleReply(
            tts, scope, messages, isSpeaking, transcript, partialTranscript,
            isLive, speechRecognizer, speechLang, scrollState, deviceResponse
        )
    } catch (e: Exception) {
        // The text is a fixed English string whatever lang or speechLang is.
        errorMessage.value = "Failed to get response"
    }
}
