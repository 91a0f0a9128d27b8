/*
 * Reply to chat creation; chatId is nullable, so check it before use.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class CreateChatResponse(
    val status: String,
    @SerializedName("chat_id") val chatId: Int?
)
