/*
 * A shared lambda that takes nothing and does nothing when invoked.
 */
package com.evlelio.aaaai.ui

internal val UpdateNoteCallback = { }
