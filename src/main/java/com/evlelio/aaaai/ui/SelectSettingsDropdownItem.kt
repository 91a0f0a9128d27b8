/*
 * Click callback for one dropdown option that reports the option's key through onSelect and then
 * closes the menu.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SelectSettingsDropdownItem(
  private val onSelect: (String) -> Unit,
  private val key: String,
  private val expanded: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    onSelect(key)
    // Collapsing runs after onSelect, so the menu closes once the choice has been passed on.
    expanded.value = false
  }
}
