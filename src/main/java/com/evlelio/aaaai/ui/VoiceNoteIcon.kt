/*
 * Microphone icon whose content description comes from t with uiLang's current value. Reading the
 * State during composition makes Compose recompose the icon when the language changes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class VoiceNoteIcon(private val uiLang: State<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Default.Mic, t(uiLang.value, "Voice Note", "Голосовая заметка"))
    }
}
