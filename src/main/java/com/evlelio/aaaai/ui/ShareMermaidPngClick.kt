/*
 * Share click handler: if the shared state currently holds a WebView, it passes that WebView and
 * the context to shareMermaidWebViewAsPng.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class ShareMermaidPngClick(
    private val context: Context,
    private val fullscreenWebView: MutableState<WebView?>
) : () -> Unit {
    override fun invoke() {
        fullscreenWebView.value?.let { shareMermaidWebViewAsPng(it, context) }
    }
}
