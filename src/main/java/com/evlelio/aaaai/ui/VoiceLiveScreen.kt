/*
 * Runs a hands-free voice conversation. The speech recogniser turns speech into text, and each
 * final phrase goes either to the view model's voice-live call or, in offline mode, through
 * sendMessage; the reply is then spoken with TextToSpeech. The screen creates all conversation
 * state as remembered MutableState holders and passes them by reference to handleReply, so both
 * update the same message log and flags. The loop is listen, send, speak, then listen again:
 * handleReply restarts the recogniser when an utterance ends, but only while isLive is still true.
 * Stopping clears isLive and halts both engines.
 */
package com.evlelio.aaaai.ui

import android.Manifest
import android.content.pm.PackageManager
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logs [reply], scrolls to it and speaks it; when the speech ends, listening resumes while the
 * session is live.
 */
fun handleReply(
    tts: TextToSpeech,
    scope: CoroutineScope,
    messages: MutableState<List<Pair<String, String>>>,
    isSpeaking: MutableState<Boolean>,
    transcript: MutableState<String>,
    partialTranscript: MutableState<String>,
    isLive: MutableState<Boolean>,
    speechRecognizer: SpeechRecognizer,
    speechLang: String,
    scrollState: LazyListState,
    reply: String
) {
    // Messages are (role, text) pairs; a new list is assigned rather than mutated, because only
    // assignment notifies Compose of the change.
    messages.value = messages.value + ("assistant" to reply)
    // Both transcripts are cleared so the screen stops showing the phrase that was just answered.
    transcript.value = ""
    partialTranscript.value = ""
    // Scrolls to the reply just added; the size is read after the append above, so index size - 1
    // is the reply itself.
    scope.launch { scrollState.animateScrollToItem(messages.value.size - 1) }
    isSpeaking.value = true
    // The listener is replaced on every reply. QUEUE_FLUSH below drops anything still queued, so
    // only the newest utterance is played.
    tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}
        override fun onDone(utteranceId: String?) {
            // Utterance callbacks come on a TextToSpeech thread. Launching on the screen's
            // coroutine scope moves the state change and startListening onto the main thread,
            // where SpeechRecognizer has to be called.
            scope.launch {
                isSpeaking.value = false
                // If the user stopped the session while the reply was being spoken, isLive is
                // false and the loop ends here.
                if (isLive.value) speechRecognizer.startListening(speechIntent(speechLang))
            }
        }
        // An error is treated like completion, so a failed utterance still clears isSpeaking and
        // resumes listening.
        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) = onDone(utteranceId)
    })
    // The utterance id follows the message count, e.g. "voice-live-4" once four messages are
    // logged; the listener above does not read it.
    tts.speak(reply, TextToSpeech.QUEUE_FLUSH, null, "voice-live-${messages.value.size}")
}

/**
 * Voice only: each thing said goes to the live endpoint (or, offline, to the on-device model), the
 * reply is spoken, and every turn is logged under the orb.
 */
@Composable
fun VoiceLiveScreen(viewModel: MainViewModel, uiLang: String, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val offline by viewModel.offlineManager.isOfflineMode.collectAsState()
    val messages = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val isSpeaking = remember { mutableStateOf(false) }
    val isThinking = remember { mutableStateOf(false) }
    val transcript = remember { mutableStateOf("") }
    val partialTranscript = remember { mutableStateOf("") }
    val isLive = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val videoSessionId = remember { mutableStateOf<Int?>(null) }
    val scrollState = rememberLazyListState()
    val speechLang = speechLangFor(uiLang)
    // Created once per entry into composition and handed to VoiceLiveDisposable together with the
    // TTS engine when the effect is disposed.
    val speechRecognizer = remember { SpeechRecognizer.createSpeechRecognizer(context) }
    // lateinit lets the init callback refer to the engine it belongs to. The language is set only
    // when initialisation reports SUCCESS; otherwise the engine keeps its default.
    val tts = remember {
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context) { status -> if (status == TextToSpeech.SUCCESS) engine.language = Locale.forLanguageTag(speechLang) }
        engine
    }
    // Rebuilt when uiLang changes; it reads the messages holder by index when each row draws.
    val itemContent = remember(uiLang) { MessageItemContent(messages, uiLang) }
    // Clears the previous error on every start, so an old failure does not stay on screen.
    val startListening = {
        isLive.value = true
        errorMessage.value = ""
        speechRecognizer.startListening(speechIntent(speechLang))
    }
    // Receives the user's answer to the permission prompt; a refusal shows the localized error and
    // leaves isLive false.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) startListening() else errorMessage.value = L10n.t("voice_error_permission", uiLang)
    }

    // Keyed on the remembered recogniser, so the listener is installed once and torn down together
    // with it.
    DisposableEffect(speechRecognizer) {
        speechRecognizer.setRecognitionListener(SpeechListener(
            onPartial = { partialTranscript.value = it },
            onFinal = onFinal@{ text ->
                if (text.isBlank()) return@onFinal
                errorMessage.value = ""
                transcript.value = text
                // The user's phrase is logged before the request, so it is already on screen while
                // isThinking is true.
                messages.value = messages.value + ("user" to text)
                isThinking.value = true
                scope.launch {
                    // In offline mode sendMessage gets the same state holders and handles the
                    // reply and its errors itself.
                    if (offline) {
                        sendMessage(
                            text, uiLang, messages, tts, scope, isSpeaking, transcript, partialTranscript,
                            isLive, speechRecognizer, speechLang, scrollState, errorMessage
                        )
                    } else {
                        // Passes whether a session id is still unknown, plus the id itself once an
                        // earlier reply has supplied one.
                        viewModel.sendVoiceLiveMessage(text, videoSessionId.value == null, videoSessionId.value, uiLang) { response ->
                            val reply = response?.response?.takeIf { response.status == "success" }
                            if (reply == null) {
                                errorMessage.value = response?.message ?: "Failed to get response"
                            } else {
                                // Kept for later calls from this screen; a reply without an id
                                // keeps the previous one.
                                response.videoSessionId?.let { videoSessionId.value = it }
                                handleReply(
                                    tts, scope, messages, isSpeaking, transcript, partialTranscript,
                                    isLive, speechRecognizer, speechLang, scrollState, reply
                                )
                            }
                        }
                    }
                    // Cleared once the send call returns, in both branches.
                    isThinking.value = false
                }
            },
            onFailure = { error ->
                errorMessage.value = voiceErrorText(error, uiLang)
                if (isLive.value && error == SpeechRecognizer.ERROR_NO_MATCH) speechRecognizer.startListening(speechIntent(speechLang))
            }
        ))
        // The effect's last expression is its dispose result, built from both engines.
        VoiceLiveDisposable(speechRecognizer, tts)
    }
    ScreenFrame(L10n.t("voice_live_session", uiLang), uiLang, onClose, horizontalAlignment = Alignment.CenterHorizontally) {
        // The orb is active while listening or speaking, but not while only thinking.
        EnergyOrbView(isActive = isLive.value || isSpeaking.value, size = 180.dp)
        // The order of the branches sets priority: speaking outranks thinking, which outranks
        // listening. For example, a live session that is speaking shows the speaking text.
        val status = when {
            isSpeaking.value -> "voice_live_speaking"
            isThinking.value -> "voice_live_thinking"
            isLive.value -> "voice_live_listening"
            else -> "voice_live_hint"
        }
        Text(L10n.t(status, uiLang), color = BrandPalette.textSecondary)
        if (partialTranscript.value.isNotEmpty()) Text(partialTranscript.value, color = BrandPalette.paper)
        if (errorMessage.value.isNotEmpty()) Text(errorMessage.value, color = BrandPalette.danger)
        // weight(1f) gives the log whatever space is left between the status texts and the button.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = scrollState) {
            items(messages.value.size) { index -> itemContent(this, index) }
        }
        AgiPrimaryButton(L10n.t(if (isLive.value) "stop_live" else "start_live", uiLang), {
            when {
                // isLive is cleared before the engines stop, so neither the utterance listener nor
                // the no-match retry restarts the recogniser.
                isLive.value -> { isLive.value = false; speechRecognizer.stopListening(); tts.stop() }
                // With the permission already granted, listening starts at once; otherwise the
                // launcher asks, and its callback starts listening on approval.
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> startListening()
                else -> micPermission.launch(Manifest.permission.RECORD_AUDIO)
            }
        })
    }
}
