/*
 * Edit-result callback that clears the editing id only on success; the message is ignored.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class EditDismissHandler(private val editingExpertId: MutableState<String?>) :
    (Boolean, String?) -> Unit {
  override fun invoke(success: Boolean, message: String?) {
    if (success) {
      editingExpertId.value = null
    }
  }
}
