/*
 * attachmentId and isUploading are vars, so changing them in place changes equals and hashCode.
 */
package com.evlelio.aaaai.ui

data class PendingAttachment(
    val id: String,
    val fileName: String,
    val mimeType: String,
    val isImage: Boolean,
    var attachmentId: Int? = null,
    var isUploading: Boolean = false
)
