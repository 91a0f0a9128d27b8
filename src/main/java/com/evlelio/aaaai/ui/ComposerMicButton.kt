/*
 * A microphone button that appends recognised speech to a shared draft. One SpeechRecognizer is
 * remembered for the composition. Its listener is set in a DisposableEffect, and it is destroyed
 * when the button leaves. A tap listens at once if the audio permission is held; otherwise it asks
 * first, and a granted result starts listening.
 */
package com.evlelio.aaaai.ui

import android.Manifest
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** The composer's microphone: what the recogniser hears is added to the draft, its errors go to [error]. */
@Composable
internal fun ComposerMicButton(draft: MutableState<String>, uiLang: String, error: MutableState<String>) {
    val context = LocalContext.current
    val recognizer = remember { SpeechRecognizer.createSpeechRecognizer(context) }
    // Each start clears the previous error before it listens.
    val listen = {
        error.value = ""
        recognizer.startListening(speechIntent(speechLangFor(uiLang)))
    }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) listen() else error.value = L10n.t("voice_error_permission", uiLang)
    }
    DisposableEffect(recognizer) {
        recognizer.setRecognitionListener(SpeechListener(
            onPartial = {},
            onFinal = { heard -> draft.value = "${draft.value} $heard".trim() },
            onFailure = { error.value = voiceErrorText(it, uiLang) }
        ))
        // The recogniser is destroyed when the effect leaves, so this remembered instance cannot
        // be used afterwards.
        onDispose { recognizer.destroy() }
    }
    AgiCircleButton(Icons.Default.Mic, L10n.t("mic", uiLang), {
        if (granted(context, Manifest.permission.RECORD_AUDIO)) listen() else micPermission.launch(Manifest.permission.RECORD_AUDIO)
    })
}
