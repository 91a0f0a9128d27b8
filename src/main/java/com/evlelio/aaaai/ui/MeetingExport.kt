/*
 * Holds an export's filename and MIME type, plus optional inline text or URL.
 */
package com.evlelio.aaaai.ui

internal data class MeetingExport(
    val filename: String,
    val mimeType: String,
    val text: String? = null,
    val url: String? = null
)
