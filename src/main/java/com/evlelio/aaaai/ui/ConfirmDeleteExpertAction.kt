package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/**
 * The id is fixed at construction, so later changes to confirmDeleteId never retarget the
 * deletion.
 */
internal class ConfirmDeleteExpertAction(
    private val viewModel: MainViewModel,
    private val id: String,
    private val confirmDeleteId: MutableState<String?>
) : () -> Unit {
  override fun invoke() {
    // The confirmation dialog closes whatever the outcome of the deletion
    viewModel.deleteDynamicExpert(id) { confirmDeleteId.value = null }
  }
}
