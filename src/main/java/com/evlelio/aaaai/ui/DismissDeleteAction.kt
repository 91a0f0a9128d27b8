/*
 * Dismiss callback that clears the pending delete id without deleting anything.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class DismissDeleteAction(private val confirmDeleteId: MutableState<String?>) :
    () -> Unit {
  override fun invoke() {
    confirmDeleteId.value = null
  }
}
