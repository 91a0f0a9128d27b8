/*
 * Draws a small padded chip label in the theme's labelSmall style, coloured with BrandPalette.ink
 * rather than the theme's default text colour.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun DrawerChipLabel(label: String) {
    Text(
        label,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = BrandPalette.ink
    )
}
