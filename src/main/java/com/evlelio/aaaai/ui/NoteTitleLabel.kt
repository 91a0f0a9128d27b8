/*
 * Composable title label that passes uiLang plus English and Russian wording to t.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class NoteTitleLabel(private val uiLang: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(t(uiLang, "Title", "Название"))
    }
}
