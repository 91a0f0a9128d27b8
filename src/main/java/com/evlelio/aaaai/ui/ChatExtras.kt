package com.evlelio.aaaai.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.WebView
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

/** The file's display name from its provider, else the last part of its path. */
fun fileNameFromUri(context: Context, uri: Uri): String {
    val name = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull()
    return name?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
}

/** The annotations as plain text, one per paragraph, in the order they were made. */
fun exportAnnotations(annotations: List<ChatAnnotation>): String =
    annotations.joinToString("\n\n") { a ->
        buildString {
            append("[${a.type.name}] message ${a.messageIndex + 1}")
            if (a.selectedText.isNotBlank()) append("\n> ${a.selectedText.trim()}")
            if (a.annotationText.isNotBlank()) append("\n${a.annotationText.trim()}")
        }
    }

/** A page that draws the Mermaid diagram with the mermaid script. */
internal fun mermaidHtml(code: String): String {
    val escaped = code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    return """<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width, initial-scale=1">
<script src="https://cdn.jsdelivr.net/npm/mermaid/dist/mermaid.min.js"></script></head>
<body style="margin:0;background:#fff"><pre class="mermaid">$escaped</pre>
<script>mermaid.initialize({ startOnLoad: true });</script></body></html>"""
}

/** The WebView as drawn now, as PNG bytes. */
private fun webViewPng(webView: WebView): ByteArray {
    val bitmap = Bitmap.createBitmap(webView.width.coerceAtLeast(1), webView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    webView.draw(Canvas(bitmap))
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

fun saveMermaidWebViewAsPng(webView: WebView, context: Context) {
    SaveImageAction(context, webViewPng(webView))()
}

/** Shares the diagram as a PNG file through the app's FileProvider. */
fun shareMermaidWebViewAsPng(webView: WebView, context: Context) {
    val file = File(context.cacheDir, "mermaid-${System.currentTimeMillis()}.png").apply { writeBytes(webViewPng(webView)) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
