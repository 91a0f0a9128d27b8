package com.evlelio.aaaai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Close icon composable tinted with the color given at construction. Its content description is
 * the fixed string "Close" rather than an L10n lookup.
 */
internal class SettingsScreenCloseIcon(private val onSurfaceColor: Color) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Icon(
      Icons.Default.Close,
      contentDescription = "Close",
      tint = onSurfaceColor
    )
  }
}
