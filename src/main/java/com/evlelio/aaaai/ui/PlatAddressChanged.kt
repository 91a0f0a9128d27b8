package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatAddressChanged(
    private val platAddressDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(address: String) {
        var platAddress by platAddressDelegate
        // Stored as typed; IssuePhysicalSbp sends it as the address_line field.
        platAddress = address
    }
}
