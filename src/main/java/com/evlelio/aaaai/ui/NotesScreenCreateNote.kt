/*
 * Turns the new-note field's current text into a note through the view model, then clears the
 * field.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class NotesScreenCreateNote(
    private val viewModel: MainViewModel,
    private val newNoteText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input, such as "   ", creates nothing and leaves the field
        // untouched.
        if (readNewNoteText(newNoteText).isNotBlank()) {
            viewModel.createNote(readNewNoteText(newNoteText).trim(), "")
            writeNewNoteText(newNoteText, "")
        }
    }
}
