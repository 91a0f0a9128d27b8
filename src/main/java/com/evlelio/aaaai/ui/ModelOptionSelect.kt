/*
 * Click handler for one menu row: stores that row's key as the selected model, then closes the
 * menu.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ModelOptionSelect(
    private val key: String,
    private val model: MutableState<String>,
    private val modelExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.value = key
        modelExpanded.value = false
    }
}
