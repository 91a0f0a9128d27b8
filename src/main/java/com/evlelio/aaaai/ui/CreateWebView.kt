/*
 * Memoizes a WebView factory that ignores its Context argument, delegates to host.createWebView,
 * and is rebuilt only when host changes.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal fun interface CreateWebView : (Context) -> WebView

@Composable
internal fun rememberCreateWebView(host: MeetingWebHost): CreateWebView =
    remember(host) { CreateWebView { host.createWebView() } }
