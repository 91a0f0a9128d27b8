/*
 * Sends the avatar bytes as a multipart "file" part and reloads the avatar on success. Every
 * outcome reaches onDone through Dispatchers.Main, while the request itself runs in the caller's
 * context.
 */
package com.evlelio.aaaai.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun MainViewModel.uploadAvatar(mimeType: String, bytes: ByteArray, onDone: (Boolean, String) -> Unit) {
        val response = try {
            // A blank MIME type falls back to JPEG, and the extension is matched by substring, so
            // "image/png" yields avatar.png and any unknown type yields avatar.jpg.
            val safeMime = mimeType.ifBlank { "image/jpeg" }
            val extension = when {
                safeMime.contains("png") -> "png"
                safeMime.contains("gif") -> "gif"
                safeMime.contains("webp") -> "webp"
                else -> "jpg"
            }
            api.service.uploadAvatar(
                MultipartBody.Part.createFormData(
                    "file",
                    "avatar.$extension",
                    bytes.toRequestBody(safeMime.toMediaType())
                )
            )
        } catch (error: Exception) {
            withContext(Dispatchers.Main) { onDone(false, error.message ?: "Upload failed") }
            return
        }
        try {
            val body = response.body()
            // Success needs an HTTP 2xx and a body status of exactly "success"; otherwise the
            // status text, or a default, becomes the message.
            if (response.isSuccessful && body?.status == "success") {
                loadAvatar()
                withContext(Dispatchers.Main) { onDone(true, "") }
            } else {
                withContext(Dispatchers.Main) { onDone(false, body?.status ?: "Upload failed") }
            }
        } catch (error: Exception) {
            withContext(Dispatchers.Main) { onDone(false, error.message ?: "Upload failed") }
        }
    }
