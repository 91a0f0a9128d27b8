/*
 * Captures one chat and, when invoked, passes its id to onSelectChat.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

private class SelectChatAction(
    private val onSelectChat: (Int) -> Unit,
    private val chat: ChatSession,
) : () -> Unit {
    override fun invoke() {
        onSelectChat(chat.id)
    }
}
