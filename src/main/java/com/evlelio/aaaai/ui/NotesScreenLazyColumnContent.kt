/*
 * Fills a lazy list with one note card for each note in the already-filtered list. Each card gets
 * the current UI language and select and delete callbacks bound to its own note. The list itself
 * is not filtered or sorted here.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.Note

internal class NotesScreenLazyColumnContent(
    private val filteredNotes: List<Note>,
    private val uiLang: State<String>,
    private val selectedNote: MutableState<Note?>,
    private val showDetail: MutableState<Boolean>,
    private val viewModel: MainViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            items = filteredNotes,
            key = NoteIdKey,
            itemContent = { note ->
                NoteCard(
                    note,
                    readUiLang(uiLang),
                    NoteSelectAction(note, selectedNote, showDetail),
                    NoteDeleteAction(viewModel, note)
                )
            }
        )
    }
}
