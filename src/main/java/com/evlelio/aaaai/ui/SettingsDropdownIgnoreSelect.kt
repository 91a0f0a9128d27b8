package com.evlelio.aaaai.ui

/**
 * Select handler that discards the key, for dropdowns that should change nothing.
 */
internal object SettingsDropdownIgnoreSelect : (String) -> Unit {
  override fun invoke(key: String) = Unit
}
