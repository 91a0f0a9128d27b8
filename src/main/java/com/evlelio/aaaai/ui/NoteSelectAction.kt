/*
 * Selection callback that stores the captured note as the selected note, then sets showDetail to
 * true, in that order.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.api.Note

internal class NoteSelectAction(
    private val note: Note,
    private val selectedNote: MutableState<Note?>,
    private val showDetail: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSelectedNote(selectedNote, note); setShowDetail(showDetail, true)
    }
}
