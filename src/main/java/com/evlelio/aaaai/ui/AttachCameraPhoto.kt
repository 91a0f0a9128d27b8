/*
 * Turns a captured camera file into a pending JPEG attachment, using the open chat or one from
 * ensureChatForAttachment, then deletes the file and clears the camera file state.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun attachCameraPhoto(
    currentChatId: Int?,
    viewModel: MainViewModel,
    context: Context,
    uiLang: String,
    photoFileForCamera: MutableState<File?>,
    file: File,
) {
    val chatId = currentChatId ?: viewModel.ensureChatForAttachment()
    if (chatId == null) {
        // Neither the open chat nor ensureChatForAttachment gave a chat, so nothing is attached.
        Toast.makeText(context, L10n.t("send_message_first", uiLang), Toast.LENGTH_SHORT).show()
        photoFileForCamera.value = null
        return
    }
    val bytes = withContext(Dispatchers.IO) {
        try {
            file.readBytes()
        } catch (_: Throwable) {
            // A failed read yields an empty array, so the attachment below is skipped.
            byteArrayOf()
        }
    }
    try {
        file.delete()
    } catch (_: Exception) {
    }
    if (bytes.isNotEmpty()) {
        viewModel.addPendingAttachment(chatId, "camera.jpg", "image/jpeg", bytes)
    }
    // Cleared on both exit paths so the next capture starts fresh.
    photoFileForCamera.value = null
}
