/*
 * Composable title that uses translate and the UI language state to choose between an English and
 * a Russian notes heading.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class NotesScreenTitleText(
    private val uiLang: State<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(translate(uiLang, "Notes", "Заметки"))
    }
}
