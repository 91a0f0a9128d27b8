/*
 * Builds a full-width row of three evenly spaced text buttons: save as PNG, copy diagram code, and
 * share as PNG. Each button pairs a click class with a label class that share uiLang. The save and
 * share handlers read fullscreenWebView only when tapped, so they act on whatever WebView it holds
 * then and do nothing while it is null. The copy handler captures code and clipboard when the row
 * is composed.
 */
package com.evlelio.aaaai.ui

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MermaidActionsRow(
    private val context: Context,
    private val fullscreenWebView: MutableState<WebView?>,
    private val uiLang: String,
    private val clipboard: ClipboardManager?,
    private val code: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(
                onClick = SaveMermaidPngClick(context, fullscreenWebView),
                content = { SaveMermaidPngLabel(uiLang)(this) }
            )
            TextButton(
                onClick = CopyMermaidCodeClick(clipboard, code, context, uiLang),
                content = { CopyMermaidCodeLabel(uiLang)(this) }
            )
            TextButton(
                onClick = ShareMermaidPngClick(context, fullscreenWebView),
                content = { ShareMermaidPngLabel(uiLang)(this) }
            )
        }
    }
}
