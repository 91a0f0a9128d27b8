/*
 * Memoizes a close callback that passes the host and the latest dismiss state to
 * closeCollaborationScreen, and is rebuilt only when either key changes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal fun interface CloseAction : () -> Unit

@Composable
internal fun rememberCloseAction(
    host: MeetingWebHost,
    latestDismiss: State<() -> Unit>
): CloseAction =
    remember(host, latestDismiss) { CloseAction { closeCollaborationScreen(host, latestDismiss) } }
