/*
 * Composable text for one dropdown option that draws the label, with its color chosen by whether
 * its key is the selected key.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SettingsDropdownItemText(
  private val label: String,
  private val key: String,
  private val selectedKey: String
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // A match such as key "en" with selectedKey "en" gets the secondary color, and every other
    // option gets onSurface.
    val textColor =
      if (key == selectedKey) {
        MaterialTheme.colorScheme.secondary
      } else {
        MaterialTheme.colorScheme.onSurface
      }
    Text(label, color = textColor)
  }
}
