package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/**
 * Click handler that makes this tab the selected one.
 */
internal class SelectSettingsTab(
  private val tab: com.evlelio.aaaai.ui.SettingsTab,
  private val selectedTab: MutableState<com.evlelio.aaaai.ui.SettingsTab>
) : () -> Unit {
  override fun invoke() {
    selectedTab.value = tab
  }
}
