package com.evlelio.aaaai.ui

import androidx.compose.runtime.State

/**
 * Asks the page to close, then calls the latest dismiss callback once the host lets it.
 */
internal fun closeCollaborationScreen(host: MeetingWebHost, latestDismiss: State<() -> Unit>) {
    host.close { latestDismiss.value() }
}
