/*
 * Full chat payload: status, id, title and message list are required, while paging, context-window
 * and mode fields default to null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ChatDetailResponse(
    val status: String,
    @SerializedName("chat_id") val chatId: Int,
    val title: String,
    val messages: List<ChatMessage>,
    @SerializedName("has_more") val hasMore: Boolean? = null,
    @SerializedName("context_window") val contextWindow: ContextWindow? = null,
    @SerializedName("chat_mode") val chatMode: String? = null
)
