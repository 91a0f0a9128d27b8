package com.evlelio.aaaai.ui

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Trailing arrow icon for an exposed dropdown. It reads the shared expanded value while composing,
 * so it recomposes and flips when the menu opens or closes.
 */
internal class SettingsDropdownTrailingIcon(
  private val expanded: MutableState<Boolean>
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
  }
}
