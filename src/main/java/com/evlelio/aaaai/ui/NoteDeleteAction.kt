/*
 * Callback that asks the view model to delete the captured note by its id.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.Note

internal class NoteDeleteAction(
    private val viewModel: MainViewModel,
    private val note: Note
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteNote(note.id)
    }
}
