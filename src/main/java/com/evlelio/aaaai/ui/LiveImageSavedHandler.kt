/*
 * Turns a just-captured photo file into the image payload for a live send, then passes all the
 * live-session state it was built with straight to performSendLive. Because the handler is a
 * suspend function, the caller must invoke it from a coroutine. Only the read and encoding move to
 * the IO dispatcher; the delete and the send run in the caller's context.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.os.Handler
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.util.Base64

import androidx.compose.runtime.MutableState

import com.evlelio.aaaai.data.offline.LocalVisionService

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the saved photo off the main thread, downscales it and encodes it as base64, deletes the
 * file, then runs [performSendLive] with that image, or with the chosen image if reading failed.
 */
internal class LiveImageSavedHandler(
    private val photoFile: File,
    private val chosenImageBase64State: MutableState<String>,
    private val viewModel: MainViewModel,
    private val lastSentTranscript: MutableState<String>,
    private val videoSessionIdState: MutableState<Int>,
    private val isSendingState: MutableState<Boolean>,
    private val committedTranscript: MutableState<String>,
    private val partialTranscript: MutableState<String>,
    private val ttsRef: MutableState<TextToSpeech?>,
    private val liveRunningState: MutableState<Boolean>,
    private val lastResponseState: MutableState<String>,
    private val ttsReadyState: MutableState<Boolean>,
    private val handler: Handler,
    private val speechRecognizer: SpeechRecognizer?,
    private val uiLang: String,
    private val context: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val b64 = withContext(Dispatchers.IO) {
            // Any failure while reading, downscaling or encoding yields null instead of throwing,
            // so the send still goes ahead.
            try {
                val bytes = photoFile.readBytes()
                // When downscaling returns null, the original bytes are encoded unchanged.
                val sampled = LocalVisionService.downscaleImageForOffline(bytes)
                (sampled ?: bytes).let { Base64.encodeToString(it, Base64.NO_WRAP) }
            } catch (e: Exception) { null }
        }
        // Runs whether or not reading succeeded, and its result is ignored.
        photoFile.delete()
        // A null b64 falls back to the chosen image's value as read at this moment.
        performSendLive(
            viewModel, lastSentTranscript, videoSessionIdState, isSendingState, committedTranscript, partialTranscript,
            ttsRef, liveRunningState, lastResponseState, ttsReadyState, handler, speechRecognizer, uiLang,
            context, b64 ?: chosenImageBase64State.value
        )
    }
}
