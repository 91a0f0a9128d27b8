/*
 * Builds a WebView that renders the given HTML string with JavaScript, DOM storage, a wide
 * viewport and pinch zoom without on-screen zoom buttons, then stores the new view in the shared
 * state holder.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class MermaidWebViewFactory(
    private val html: String,
    private val fullscreenWebView: MutableState<WebView?>
) : (Context) -> WebView {
    override fun invoke(ctx: Context): WebView {
        val web = WebView(ctx).apply {
            setBackgroundColor(android.graphics.Color.WHITE)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportZoom(true)
            webViewClient = WebViewClient()
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
        // Each call overwrites the holder, so it always points at the newest view.
        fullscreenWebView.value = web
        return web
    }
}
