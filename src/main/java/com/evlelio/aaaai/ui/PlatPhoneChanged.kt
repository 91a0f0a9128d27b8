package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatPhoneChanged(
    private val platPhoneDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(phone: String) {
        var platPhone by platPhoneDelegate
        // Stored unformatted; no digit filtering happens before IssuePhysicalSbp uses it.
        platPhone = phone
    }
}
