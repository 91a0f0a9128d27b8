/*
 * Refresh callback that asks the view model to reload notes each time it is invoked.
 */
package com.evlelio.aaaai.ui

internal class NotesScreenRefreshAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadNotes()
    }
}
