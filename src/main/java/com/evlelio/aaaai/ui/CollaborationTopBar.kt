package com.evlelio.aaaai.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * The meetings screen's top bar. Its close button lets the host close the page first; without a
 * host it dismisses at once.
 */
@Composable
internal fun CollaborationTopBar(uiLang: String, host: MeetingWebHost?, latestOnDismiss: () -> Unit, closing: Boolean) {
    val dismiss = rememberUpdatedState(latestOnDismiss)
    val closingState = remember { mutableStateOf(closing) }.apply { value = closing }
    val close = if (host == null) remember { CloseAction { dismiss.value() } } else rememberCloseAction(host, dismiss)
    rememberTopBarContent(uiLang, close, closingState)()
}
