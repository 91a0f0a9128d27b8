/*
 * Wraps a back callback as a composable that draws an icon button and passes each click straight
 * to onBack.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NotesScreenBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = notesBackIcon
        )
    }
}
