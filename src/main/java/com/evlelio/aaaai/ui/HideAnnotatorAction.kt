/*
 * Hides the annotator by setting its shared visibility flag to false; repeated calls change
 * nothing further.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class HideAnnotatorAction(
    private val showAnnotator: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        hideAnnotator()
    }

    private fun hideAnnotator() {
        showAnnotator.value = false
    }
}
