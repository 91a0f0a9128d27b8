/*
 * Click callback that makes its fixed tab the selected one by writing it into the shared
 * selected-tab state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SelectSettingsTab(
  private val tab: SettingsTab,
  private val selectedTab: MutableState<SettingsTab>
) : () -> Unit {
  override fun invoke() {
    selectedTab.value = tab
  }
}
