/*
 * Renders the chat session at a list index as a sidebar row. The row is marked selected when its
 * id equals currentChatId, and a click reports that session's id.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evlelio.aaaai.data.api.ChatSession

internal class ChatSessionItem(
    private val items: List<ChatSession>,
    private val currentChatId: Int?,
    private val onSelectChat: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val session = items[index]
        // The click action is remembered per callback and session, so a recomposition reuses it
        // until either changes. A null currentChatId selects no row.
        SidebarChatRow(
            chat = session,
            selected = currentChatId == session.id,
            onClick = remember(onSelectChat, session) { SelectChatRowAction(onSelectChat, session) }
        )
    }
}
