/*
 * Click handler that puts the current address text on the clipboard, then sets the copied flag.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyAddressAction(
    private val clipboard: ClipboardManager,
    private val address: State<String>,
    private val copied: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Reads address.value at click time, so the latest text is copied.
        clipboard.setText(AnnotatedString(address.value))
        copied.value = true
    }
}
