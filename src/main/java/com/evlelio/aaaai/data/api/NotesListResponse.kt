/*
 * Carries a status string and a notes list, null unless supplied.
 */
package com.evlelio.aaaai.data.api

data class NotesListResponse(
    val status: String,
    val notes: List<Note>? = null
)
