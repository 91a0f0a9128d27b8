/*
 * Text-change callback that stores each new value in the shared email draft state without checking
 * it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class EmailDraftChange(
    private val emailDraft: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        emailDraft.value = value
    }
}
