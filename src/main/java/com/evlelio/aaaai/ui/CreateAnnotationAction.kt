/*
 * Stores the selected text and its message index in shared state before raising the flag that
 * shows annotation creation, so that UI opens with both values set.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class CreateAnnotationAction(
    private val annotationSelectedText: MutableState<String?>,
    private val annotationMessageIndex: MutableState<Int?>,
    private val showCreateAnnotation: MutableState<Boolean>
) : (String, Int) -> Unit {
    override fun invoke(text: String, messageIndex: Int) {
        annotationSelectedText.value = text
        annotationMessageIndex.value = messageIndex
        showCreateAnnotation.value = true
    }
}
