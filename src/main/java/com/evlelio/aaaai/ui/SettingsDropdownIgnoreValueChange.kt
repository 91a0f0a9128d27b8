package com.evlelio.aaaai.ui

/**
 * Value-change handler for the dropdown's read-only field: it discards the text, so it changes nothing.
 */
internal object SettingsDropdownIgnoreValueChange : (String) -> Unit {
  override fun invoke(value: String) = Unit
}
