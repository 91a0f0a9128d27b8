package com.evlelio.aaaai.ui

/**
 * Calling this lambda does nothing and returns Unit.
 */
private val UpdateNoteCallback = { }
