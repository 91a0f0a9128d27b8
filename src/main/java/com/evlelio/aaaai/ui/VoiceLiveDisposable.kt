/*
 * Releases voice resources when the effect leaves composition: it destroys the recognizer, then
 * stops speech before shutting down text-to-speech.
 */
package com.evlelio.aaaai.ui

import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class VoiceLiveDisposable(private val speechRecognizer: SpeechRecognizer, private val tts: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        speechRecognizer.destroy()
        tts.stop()
        tts.shutdown()
    }
}
