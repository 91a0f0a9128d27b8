/*
 * Turns the edit-content state into a string callback that delegates to setEditContent.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class EditContentSetter(private val editContent: MutableState<String>) : (String) -> Unit {
    override fun invoke(content: String) {
        setEditContent(editContent, content)
    }
}
