/*
 * Draws one chat message as a long-pressable row in a lazy list. The live streaming text goes only
 * to the last message, and only when an assistant sent it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.evlelio.aaaai.data.api.ChatMessage

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyItemScope.ChatMessageItem(
    index: Int,
    messages: List<ChatMessage>,
    onLongPressMessage: (String, Int) -> Unit,
    uiLang: String,
    streamingContent: String
) {
    // index must lie within messages, or this lookup throws.
    val msg = messages[index]
    val isLast = index == messages.size - 1
    // With 3 messages, only index 2 with role assistant gets streamingContent. Index 2 with role
    // user, or any earlier index, does not.
    val isStreamingMsg = isLast && msg.role == "assistant"
    // A long press reports this message's content and its list index to onLongPressMessage.
    val modifier = Modifier.combinedClickable(
        onClick = NoOpAction,
        onLongClick = LongPressMessageClick(
            onLongPressMessage = onLongPressMessage,
            message = msg,
            index = index
        )
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // isUser is true only for the exact role string user, and every other role is drawn as a
        // non-user message. Rows that are not streaming get null.
        MessageRow(
            msg = msg,
            isUser = msg.role == "user",
            uiLang = uiLang,
            streamingContent = if (isStreamingMsg) streamingContent else null
        )
    }
}
