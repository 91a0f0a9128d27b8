/*
 * Returns each note's id, typed as Any, for use as a key.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.Note

internal object NoteIdKey : (Note) -> Any {
    override fun invoke(note: Note) = note.id
}
