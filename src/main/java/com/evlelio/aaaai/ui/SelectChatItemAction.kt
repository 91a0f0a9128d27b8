/*
 * Click action that passes the stored chat's id to onSelectChat each time it is invoked.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

internal class SelectChatItemAction(
    private val onSelectChat: (Int) -> Unit,
    private val chat: ChatSession
) : () -> Unit {
    override fun invoke() = onSelectChat(chat.id)
}
