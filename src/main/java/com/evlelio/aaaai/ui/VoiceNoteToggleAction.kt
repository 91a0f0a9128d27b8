/*
 * One record button that both starts and stops a voice note, choosing by the shared recording
 * flag. While recording, it stops and saves through stopAndSave, the same path as the save action.
 * Otherwise it starts through startRecording, which is the only path here that receives the
 * context and permission launcher.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.media.MediaRecorder
import android.speech.SpeechRecognizer
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.api.Note
import java.io.File

internal class VoiceNoteToggleAction(
    private val isRecording: MutableState<Boolean>,
    private val viewModel: MainViewModel,
    private val onCancel: () -> Unit,
    private val transcript: MutableState<String>,
    private val recorder: MutableState<MediaRecorder?>,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val audioFile: MutableState<File?>,
    private val isSaving: MutableState<Boolean>,
    private val onSave: (Note?) -> Unit,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val uiLang: String
) : () -> Unit {
    override fun invoke() {
        // The flag is read at click time, so a tap after a successful start goes to the stop
        // branch.
        if (readIsRecording(isRecording)) {
            stopAndSave(viewModel, onCancel, transcript, isRecording, recorder, speechRecognizer, audioFile, isSaving, onSave)
        } else {
            // uiLang is a plain String fixed when this action is built, not a State, so a later
            // language change reaches recording only after the action is rebuilt.
            startRecording(context, permissionLauncher, isRecording, recorder, audioFile, transcript, uiLang, speechRecognizer)
        }
    }
}
