/*
 * Carries a status string and one optional note, which defaults to null.
 */
package com.evlelio.aaaai.data.api

data class NoteDetailResponse(
    val status: String,
    val note: Note? = null
)
