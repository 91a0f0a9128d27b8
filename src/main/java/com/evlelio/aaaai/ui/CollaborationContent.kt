package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.evlelio.aaaai.data.MeetingOrigin

/**
 * The meetings page in its WebView, a progress bar while it loads or closes, and the latest error
 * over it until dismissed. Without an origin or host there is no page, only a notice.
 */
@Composable
internal fun CollaborationContent(
    origin: MeetingOrigin?,
    host: MeetingWebHost?,
    pageLoading: Boolean,
    closing: Boolean,
    loadError: String?,
    clearError: () -> Unit,
    modifier: Modifier
) {
    Box(modifier) {
        if (origin == null || host == null) {
            Text("Meetings are unavailable for this server address.", Modifier.align(Alignment.Center).padding(24.dp))
        } else {
            AndroidView(factory = rememberCreateWebView(host), modifier = Modifier.fillMaxSize())
        }
        if (pageLoading || closing) LinearProgressIndicator(Modifier.fillMaxWidth().align(Alignment.TopCenter))
        loadError?.let { ErrorBanner(it, "OK", clearError, Modifier.align(Alignment.BottomCenter)) }
    }
}

/** An error in the theme's error colours, with a button that dismisses it. */
@Composable
internal fun ErrorBanner(message: String, okLabel: String, onOk: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer)
        TextButton(onClick = onOk) { Text(okLabel) }
    }
}
