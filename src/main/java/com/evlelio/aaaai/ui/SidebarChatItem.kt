package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evlelio.aaaai.data.api.ChatSession

/**
 * Item content for the sidebar's chat list: renders one [ChatSession] as a row,
 * highlighted when it is the current chat.
 */
internal class SidebarChatItem(
    private val items: List<ChatSession>,
    private val currentChatId: Int?,
    private val onSelectChat: (ChatSession) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws.
        val chat = items[index]
        val isActive = chat.id == currentChatId
        // Keyed on the callback and chat, so the click lambda stays the same instance across
        // recompositions until either changes.
        val onClick = remember(onSelectChat, chat) { { onSelectChat(chat) } }
        SidebarChatRow(chat = chat, selected = isActive, onClick = onClick)
    }
}
