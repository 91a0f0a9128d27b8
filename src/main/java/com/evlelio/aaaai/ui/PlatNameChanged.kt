package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatNameChanged(
    private val platNameDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        var platName by platNameDelegate
        // Stores raw input; IssuePhysicalSbp reads it only when invoked.
        platName = name
    }
}
