/*
 * Composable dropdown body that turns each (key, label) pair into a menu item. Each item's click
 * selects that key and closes the menu through the shared expanded state. Its text marks the item
 * whose key equals selectedKey.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SettingsDropdownMenuContent(
  private val options: List<Pair<String, String>>,
  private val onSelect: (String) -> Unit,
  private val selectedKey: String,
  private val expanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
    // Items appear in list order; an empty list yields an empty menu.
    options.forEach { (key, label) ->
      val onClick = remember(onSelect, key) {
        SelectSettingsDropdownItem(
          onSelect = onSelect,
          key = key,
          expanded = expanded
        )
      }
      DropdownMenuItem(
        text = { SettingsDropdownItemText(
          label = label,
          key = key,
          selectedKey = selectedKey
        )() },
        onClick = onClick
      )
    }
  }
}
