/*
 * A long-press callback that passes a stored message's text and list position to the handler it
 * was given.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatMessage

class LongPressMessageClick(
    private val onLongPressMessage: (String, Int) -> Unit,
    private val message: ChatMessage,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        onLongPressMessage(message.content, index)
    }
}
