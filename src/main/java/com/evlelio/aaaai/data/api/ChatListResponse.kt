/*
 * Chat list reply pairing a status string with its ChatSession entries.
 */
package com.evlelio.aaaai.data.api

data class ChatListResponse(
    val status: String,
    val chats: List<ChatSession>
)
