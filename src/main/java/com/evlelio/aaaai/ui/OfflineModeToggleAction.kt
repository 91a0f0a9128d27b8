/*
 * Switch callback that ignores its value and toggles offline mode in the view model.
 */
package com.evlelio.aaaai.ui

internal class OfflineModeToggleAction(
    private val viewModel: MainViewModel,
) : (Boolean) -> Unit {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") enabled: Boolean,
    ) {
        viewModel.toggleOfflineMode()
    }
}
