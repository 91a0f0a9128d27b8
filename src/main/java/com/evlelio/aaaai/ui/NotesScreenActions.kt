/*
 * Supplies the top app bar's trailing actions as a composable function object: a single icon
 * button that reloads notes through the view model when clicked.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NotesScreenActions(
    private val viewModel: MainViewModel
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        topAppBar: RowScope
    ) {
        IconButton(
            onClick = NotesScreenRefreshAction(viewModel),
            content = notesRefreshIcon
        )
    }
}
