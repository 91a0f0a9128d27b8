/*
 * Callback that stores the appearance string it receives into the appearance edit state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SetEditAppearance(
  private val editAppearance: MutableState<String>
) : (String) -> Unit {
  override fun invoke(appearance: String) {
    editAppearance.value = appearance
  }
}
