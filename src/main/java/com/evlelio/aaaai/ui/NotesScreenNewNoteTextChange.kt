/*
 * Adapts the text field's value-change callback so that each typed value is stored unchanged in
 * the shared new-note state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class NotesScreenNewNoteTextChange(
    private val newNoteText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        writeNewNoteText(newNoteText, text)
    }
}
