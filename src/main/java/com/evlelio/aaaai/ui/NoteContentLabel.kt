/*
 * Composable label for note content that passes uiLang plus English and Russian wording to t.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class NoteContentLabel(private val uiLang: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(t(uiLang, "Note", "Заметка"))
    }
}
