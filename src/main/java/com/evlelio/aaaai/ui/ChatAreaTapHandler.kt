/*
 * A tap callback that drops the current focus and then runs the chat-area click action.
 */
package com.evlelio.aaaai.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

class ChatAreaTapHandler(
    private val focusManager: FocusManager,
    private val onChatAreaClick: () -> Unit
) : (Offset) -> Unit {

    /**
     * The tap offset is unused, so every tap in the area is treated alike.
     */
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
        onChatAreaClick()
    }
}
