/*
 * Save handler for one expert type: reads the provider and model states at click time, passes them
 * to the view model's single-override save, then calls onDismiss.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SaveExpertOverride(
    private val viewModel: MainViewModel,
    private val expertType: String,
    private val onDismiss: () -> Unit,
    private val provider: MutableState<String>,
    private val model: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.saveSingleExpertOverride(
            expertType,
            provider.value,
            model.value
        )
        onDismiss()
    }
}
