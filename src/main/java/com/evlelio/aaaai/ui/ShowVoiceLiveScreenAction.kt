/*
 * Shows the voice live screen by setting its shared flag to true; this action never clears it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class ShowVoiceLiveScreenAction(
    private val showVoiceLiveScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showVoiceLive()
    }

    private fun showVoiceLive() {
        showVoiceLiveScreen.value = true
    }
}
