/*
 * Shows one model option's display label as plain text in a row.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ModelOptionLabel(label: String) {
    Text(label)
}
