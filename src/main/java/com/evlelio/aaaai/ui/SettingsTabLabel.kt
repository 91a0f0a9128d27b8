/*
 * Composable tab label that shows the given text limited to a single line, so a long label cannot
 * wrap inside the tab.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SettingsTabLabel(private val tabLabel: String) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Text(
      text = tabLabel,
      maxLines = 1
    )
  }
}
