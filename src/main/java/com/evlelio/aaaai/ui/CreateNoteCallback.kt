package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.Note

/** Default no-op callback for creating a note. */
internal object CreateNoteCallback : (Note?) -> Unit {
    /**
     * The suppression silences the empty-body lint rule; the created note is discarded.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke(note: Note?) = Unit
}
