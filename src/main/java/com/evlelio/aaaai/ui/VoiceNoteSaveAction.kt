/*
 * Save button callback that passes all voice note state to stopAndSave, the same routine the
 * toggle action uses when it stops a recording. It holds the MutableState objects themselves, so
 * each click works on their current values and not on values captured when the action was built.
 */
package com.evlelio.aaaai.ui

import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.api.Note
import java.io.File

internal class VoiceNoteSaveAction(
    private val viewModel: MainViewModel,
    private val onCancel: () -> Unit,
    private val transcript: MutableState<String>,
    private val isRecording: MutableState<Boolean>,
    private val recorder: MutableState<MediaRecorder?>,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val audioFile: MutableState<File?>,
    private val isSaving: MutableState<Boolean>,
    private val onSave: (Note?) -> Unit
) : () -> Unit {
    override fun invoke() {
        stopAndSave(viewModel, onCancel, transcript, isRecording, recorder, speechRecognizer, audioFile, isSaving, onSave)
    }
}
