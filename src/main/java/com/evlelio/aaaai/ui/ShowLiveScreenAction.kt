/*
 * Shows the live screen by setting its shared flag to true; this action never clears it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class ShowLiveScreenAction(
    private val showLiveScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLive()
    }

    private fun showLive() {
        showLiveScreen.value = true
    }
}
