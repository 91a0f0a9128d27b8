/*
 * Upload reply wrapping a status string plus an optional attachment and message.
 */
package com.evlelio.aaaai.data.api

data class ChatAttachmentUploadResponse(
    val status: String,
    val attachment: ChatAttachment? = null,
    val message: String? = null
)
