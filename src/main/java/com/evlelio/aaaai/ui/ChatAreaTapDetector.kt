/*
 * Watches for taps on the chat area. Each tap clears focus and then tells the caller through
 * ChatAreaTapHandler.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectChatAreaTaps(
    focusManager: FocusManager,
    onChatAreaClick: () -> Unit
) {
    // No double-tap callback is given, so a tap is delivered without waiting for a possible second
    // tap.
    detectTapGestures(
        onTap = ChatAreaTapHandler(
            focusManager = focusManager,
            onChatAreaClick = onChatAreaClick
        )
    )
}
