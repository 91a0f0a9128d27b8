/*
 * Draws the contents of a delete button's row: an 18dp delete icon, a 4dp gap, then a label that t
 * builds from uiLang with English and Russian wording.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NoteDeleteButtonContent(private val uiLang: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The icon has no content description, so the text after it carries the meaning.
        Icon(Icons.Default.Delete, null, Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(t(uiLang, "Delete Note", "Удалить заметку"))
    }
}
