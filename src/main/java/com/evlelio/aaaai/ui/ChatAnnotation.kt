/*
 * Immutable note on text within one chat message; each construction without arguments gets a fresh
 * random id and current timestamp.
 */
package com.evlelio.aaaai.ui

import java.util.UUID

data class ChatAnnotation(
    val id: String = UUID.randomUUID().toString(),
    val chatId: Int = 0,
    val messageIndex: Int = 0,
    val type: AnnotationType = AnnotationType.COMMENT,
    val selectedText: String = "",
    val annotationText: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
