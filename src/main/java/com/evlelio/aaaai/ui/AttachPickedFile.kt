/*
 * Reads the content behind a picked Uri and queues it as a pending attachment on the open chat, or
 * on one from ensureChatForAttachment, showing a toast when neither gives a chat.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun attachPickedFile(
    currentChatId: Int?,
    viewModel: MainViewModel,
    context: Context,
    uiLang: String,
    uri: Uri,
) {
    val chatId = currentChatId ?: viewModel.ensureChatForAttachment()
    if (chatId == null) {
        Toast.makeText(context, L10n.t("send_message_first", uiLang), Toast.LENGTH_SHORT).show()
        return
    }
    val bytes = withContext(Dispatchers.IO) {
        try {
            // A null stream or any read exception gives null, so nothing is attached.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (_: Exception) {
            null
        }
    }
    if (bytes != null && bytes.isNotEmpty()) {
        val name = fileNameFromUri(context, uri)
        // Falls back to a generic binary type when the resolver reports none.
        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
        viewModel.addPendingAttachment(chatId, name, mime, bytes)
    }
}
