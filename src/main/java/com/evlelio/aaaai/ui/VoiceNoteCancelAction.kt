/*
 * Aborts an in-progress voice note. It turns the recording flag off, stops, releases and forgets
 * the recorder and speech recognizer, deletes any audio file already written, and finally calls
 * onCancel. Teardown finishes before onCancel, so the caller closes a screen that has no live
 * recorder left.
 */
package com.evlelio.aaaai.ui

import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import java.io.File

internal class VoiceNoteCancelAction(
    private val onCancel: () -> Unit,
    private val isRecording: MutableState<Boolean>,
    private val recorder: MutableState<MediaRecorder?>,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val audioFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        writeIsRecording(isRecording, false)
        // stop() and release() each have their own try block, so a stop() that throws (for
        // example, when recording never started) still lets release() run.
        try {
            val mediaRecorder = readRecorder(recorder)
            if (mediaRecorder != null) {
                mediaRecorder.stop()
            }
        } catch (_: Exception) {
        }
        try {
            val mediaRecorder = readRecorder(recorder)
            if (mediaRecorder != null) {
                mediaRecorder.release()
            }
        } catch (_: Exception) {
        }
        // Clearing the state makes later readers, such as VoiceNoteDisposable, skip the already
        // released recorder.
        writeRecorder(recorder, null)
        try {
            val recognizer = readSpeechRecognizer(speechRecognizer)
            if (recognizer != null) {
                recognizer.destroy()
            }
        } catch (_: Exception) {
        }
        writeSpeechRecognizer(speechRecognizer, null)
        // The file is deleted only when one was set, and the result of delete() is ignored.
        val file = readAudioFile(audioFile)
        if (file != null) {
            file.delete()
        }
        onCancel()
    }
}
