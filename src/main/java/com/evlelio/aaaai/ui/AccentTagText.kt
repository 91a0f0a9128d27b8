package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Draws the tag in the fixed BrandPalette.accent color rather than a theme color. Padding is 8dp left and
 * right and 4dp top and bottom.
 */
internal class AccentTagText(private val tag: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            tag,
            style = MaterialTheme.typography.labelSmall,
            color = BrandPalette.accent,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
