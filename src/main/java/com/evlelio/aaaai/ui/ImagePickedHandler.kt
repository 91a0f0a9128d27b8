package com.evlelio.aaaai.ui

import android.content.Context
import android.net.Uri
import android.util.Base64

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the picked image from a content URI on IO and stores it as base64.
 */
internal class ImagePickedHandler(
    private val context: Context,
    private val uri: Uri,
    private val chosenImageBase64State: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val bytes = withContext(Dispatchers.IO) {
            // A null stream leaves the previously stored image unchanged. Exceptions from opening
            // or reading are not caught here.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }
        bytes?.let { chosenImageBase64State.value = Base64.encodeToString(it, Base64.NO_WRAP) }
    }
}
