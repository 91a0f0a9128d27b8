/*
 * Boolean callback whose every call toggles offline mode on the view model.
 */
package com.evlelio.aaaai.ui

internal class OfflineModeToggle(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.toggleOfflineMode()
}
