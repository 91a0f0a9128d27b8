package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows text exactly as given. It uses the small body style, the muted onSurfaceVariant color and
 * 12dp padding on every side.
 */
internal class BodySmallText(private val text: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(12.dp)
        )
    }
}
