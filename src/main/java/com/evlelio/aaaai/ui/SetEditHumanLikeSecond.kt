/*
 * Callback that writes the Boolean it receives into the human-like edit state passed to it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SetEditHumanLikeSecond(
  private val editHumanLike: MutableState<Boolean>
) : (Boolean) -> Unit {
  override fun invoke(humanLike: Boolean) {
    editHumanLike.value = humanLike
  }
}
