/*
 * Records a voice note and transcribes it at the same time. startRecording opens a MediaRecorder
 * that writes AAC audio in an MPEG-4 container to a cache file, and starts a SpeechRecognizer
 * whose results keep overwriting transcript. The caller owns the recorder, recogniser and file as
 * MutableState holders, reached through the read and write helpers, so stopAndSave can later stop
 * and release whatever startRecording stored. stopAndSave uploads the file with the trimmed
 * transcript and deletes the file when the upload callback runs.
 */
package com.evlelio.aaaai.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.evlelio.aaaai.data.api.Note
import java.io.File

/**
 * Starts recording a voice note into a new cache file, with the speech recogniser writing what it
 * hears into [transcript]. Without the microphone permission it asks for it and records nothing.
 */
internal fun startRecording(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isRecording: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    audioFile: MutableState<File?>,
    transcript: MutableState<String>,
    uiLang: String,
    speechRecognizer: MutableState<SpeechRecognizer?>
) {
    // Without the permission it only launches the request and records nothing; recording starts on
    // a later call.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    // createTempFile picks a unique name in the cache folder, with the "voice_note_" prefix and
    // the ".m4a" suffix.
    val file = File.createTempFile("voice_note_", ".m4a", context.cacheDir)
    // The Context constructor exists from API 31 (S), where the no-argument one is deprecated; the
    // suppression covers the older branch.
    @Suppress("DEPRECATION")
    val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
    try {
        // These calls follow the order MediaRecorder requires: source, then format, then encoder
        // and file, then prepare and start. Any other order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(file.absolutePath)
        mediaRecorder.prepare()
        mediaRecorder.start()
    } catch (_: Exception) {
        // The microphone is busy or missing: nothing is recorded.
        mediaRecorder.release()
        // The unused file is deleted and no state holder has been written yet, so the caller's
        // state stays as it was.
        file.delete()
        return
    }
    // The holders are written only after start has succeeded, so a stored recorder is one that is
    // actually recording.
    writeRecorder(recorder, mediaRecorder)
    audioFile.value = file
    // Clears the previous note's text before the recogniser can write into it.
    transcript.value = ""
    writeIsRecording(isRecording, true)

    val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
    recognizer.setRecognitionListener(object : RecognitionListener {
        // Keeps the top hypothesis only. Each partial or final result replaces the text, so
        // transcript holds the latest guess and does not accumulate.
        private fun heard(results: Bundle?) {
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let { transcript.value = it }
        }
        override fun onPartialResults(partialResults: Bundle?) = heard(partialResults)
        override fun onResults(results: Bundle?) = heard(results)
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        // Recognition errors are ignored: the audio recording goes on, and transcript keeps
        // whatever was heard.
        override fun onError(error: Int) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    })
    // Only "ru" maps to Russian; any other uiLang is recognised as US English, and partial results
    // are requested so the text updates while the user speaks.
    recognizer.startListening(
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (uiLang == "ru") "ru-RU" else "en-US")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    )
    // Stored after listening starts, so stopAndSave can destroy it.
    writeSpeechRecognizer(speechRecognizer, recognizer)
}

/**
 * Stops the recording and the recogniser and uploads the audio with the transcript heard so far;
 * [onSave] gets the saved note (null when the upload failed). With nothing recorded it calls
 * [onCancel] instead.
 */
internal fun stopAndSave(
    viewModel: MainViewModel,
    onCancel: () -> Unit,
    transcript: MutableState<String>,
    isRecording: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    audioFile: MutableState<File?>,
    isSaving: MutableState<Boolean>,
    onSave: (Note?) -> Unit
) {
    // isRecording is cleared first, so the UI leaves the recording state even if stopping fails
    // below.
    writeIsRecording(isRecording, false)
    // MediaRecorder.stop throws when no audio was captured, e.g. when stop comes right after
    // start. The exception is swallowed, and the recorder is still released on the next line.
    try {
        readRecorder(recorder)?.stop()
    } catch (_: Exception) {
    }
    readRecorder(recorder)?.release()
    // The holders are cleared, so a second stop finds nothing to release.
    writeRecorder(recorder, null)
    readSpeechRecognizer(speechRecognizer)?.destroy()
    writeSpeechRecognizer(speechRecognizer, null)
    // With no file stored, onCancel runs and nothing is uploaded.
    val file = readAudioFile(audioFile) ?: return onCancel()
    isSaving.value = true
    // The file is deleted in the callback, after the upload has used it, whether or not a note
    // came back.
    viewModel.uploadVoiceNote(file, transcript.value.trim()) { note ->
        isSaving.value = false
        file.delete()
        onSave(note)
    }
}
