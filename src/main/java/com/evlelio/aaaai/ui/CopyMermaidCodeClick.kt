/*
 * Click handler that puts the given diagram code on the clipboard as plain text and shows a short
 * localized "copied" toast.
 */
package com.evlelio.aaaai.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

internal class CopyMermaidCodeClick(
    private val clipboard: ClipboardManager?,
    private val code: String,
    private val context: Context,
    private val uiLang: String
) : () -> Unit {
    override fun invoke() {
        // "mermaid" is only the clip's label; the copied text is code.
        clipboard?.setPrimaryClip(ClipData.newPlainText("mermaid", code))
        Toast.makeText(context, L10n.t("copied", uiLang), Toast.LENGTH_SHORT).show()
    }
}
