/*
 * Dispose hook for the voice note effect. When the composable leaves, it releases the recorder and
 * destroys the speech recognizer held in the shared states. Each call sits in its own try block,
 * so a failure in one does not skip the other.
 */
package com.evlelio.aaaai.ui

import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class VoiceNoteDisposable(
    private val recorder: MutableState<MediaRecorder?>,
    private val speechRecognizer: MutableState<SpeechRecognizer?>
) : DisposableEffectResult {
    override fun dispose() {
        try {
            val mediaRecorder = readRecorder(recorder)
            if (mediaRecorder != null) {
                mediaRecorder.release()
            }
        } catch (_: Exception) {
        }
        try {
            val recognizer = readSpeechRecognizer(speechRecognizer)
            if (recognizer != null) {
                recognizer.destroy()
            }
        } catch (_: Exception) {
        }
    }
}
