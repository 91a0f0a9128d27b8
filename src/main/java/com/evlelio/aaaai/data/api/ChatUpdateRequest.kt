/*
 * Gson request body for updating a chat; all three fields default to null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ChatUpdateRequest(
    val title: String? = null,
    @SerializedName("first_message") val firstMessage: String? = null,
    @SerializedName("chat_mode") val chatMode: String? = null
)
