/*
 * Reads all bytes behind a content URI, or returns null when no stream is returned.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.net.Uri

internal suspend fun readImageBytes(context: Context, uri: Uri): ByteArray? {
    return context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
