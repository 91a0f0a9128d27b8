/*
 * Flips the shared annotator visibility flag, so two calls in a row restore its starting value.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class ToggleAnnotatorAction(
    private val showAnnotator: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toggleAnnotator()
    }

    private fun toggleAnnotator() {
        showAnnotator.value = !showAnnotator.value
    }
}
