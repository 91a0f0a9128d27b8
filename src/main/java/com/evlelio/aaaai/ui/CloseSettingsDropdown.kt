/*
 * Callback object that collapses a settings dropdown by writing false into the expanded state it
 * shares with the menu.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class CloseSettingsDropdown(
  private val expanded: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    expanded.value = false
  }
}
