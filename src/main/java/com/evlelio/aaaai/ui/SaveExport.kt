package com.evlelio.aaaai.ui

import android.net.Uri
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes [export] to [uri] on the IO dispatcher (the host's file and network I/O blocks); a failure
 * reaches [onError] as its message.
 */
internal suspend fun saveExport(host: MeetingWebHost, export: MeetingExport, uri: Uri, onError: (String) -> Unit) {
    try {
        withContext(Dispatchers.IO) { host.saveExport(export, uri) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError(e.message ?: "Could not save the file.")
    }
}
