/*
 * Sets the shared collaboration-screen flag to true on each call and never clears it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class OpenCollaborationSheetAction(

        private val showCollaborationScreenState: MutableState<Boolean>,

) : () -> Unit {

  override fun invoke() {

    showCollaborationScreenState.value = true

  }

}
