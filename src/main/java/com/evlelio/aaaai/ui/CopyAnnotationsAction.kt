/*
 * Copies one chat's annotations to the system clipboard as plain text, then shows a short
 * confirmation toast.
 */
package com.evlelio.aaaai.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class CopyAnnotationsAction(
    private val annotatorContext: Context,
    private val annotations: MutableState<List<ChatAnnotation>>,
    private val chatId: Int
) : () -> Unit {
    override fun invoke() {
        copyAnnotations()
    }

    private fun copyAnnotations() {
        // The as? cast gives null instead of throwing when the service is not a ClipboardManager,
        // and the copy is then skipped.
        val clipboard = annotatorContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Only annotations whose chatId matches this action's chatId are exported.
        clipboard?.setPrimaryClip(ClipData.newPlainText("annotations", exportAnnotations(annotations.value.filter { it.chatId == chatId })))
        Toast.makeText(annotatorContext, "Annotations copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
