/*
 * Content for the save-PNG button: an 18 dp black download icon, a 4 dp gap and the localized
 * "save_png" text in the theme's labelMedium style, all in black. Its function type takes a
 * RowScope so it can be called with this inside a TextButton content lambda; the scope itself is
 * not used.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SaveMermaidPngLabel(private val uiLang: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The icon has no content description; the text after it names the action.
        Icon(
            Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Black
        )
        Spacer(Modifier.width(4.dp))
        Text(L10n.t("save_png", uiLang), color = Color.Black, style = MaterialTheme.typography.labelMedium)
    }
}
