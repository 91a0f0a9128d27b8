/*
 * Draws a small copy icon that turns into a check mark while the given copied flag is true.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CopyIcon(copied: MutableState<Boolean>) {
    // Reading copied.value subscribes this composable to the flag, so it redraws on change, while
    // the description stays fixed.
    Icon(
        imageVector = if (copied.value) Icons.Default.Check else Icons.Default.ContentCopy,
        contentDescription = "Copy card account",
        modifier = Modifier.size(16.dp),
        tint = BrandPalette.paper,
    )
}
