/*
 * Callback that stores the language string it receives into the language edit state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SetEditLanguage(
  private val editLanguage: MutableState<String>
) : (String) -> Unit {
  override fun invoke(language: String) {
    editLanguage.value = language
  }
}
