/*
 * Draws a black close icon, labelled for screen readers with the localized "close" text.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CloseIconContent(private val uiLang: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Close,
            contentDescription = L10n.t("close", uiLang),
            tint = Color.Black
        )
    }
}
