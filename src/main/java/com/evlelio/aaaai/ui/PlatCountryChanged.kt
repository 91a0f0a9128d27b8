package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatCountryChanged(
    private val platCountryDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(country: String) {
        var platCountry by platCountryDelegate
        // Stored as typed; upper-casing happens only when IssuePhysicalSbp builds the map.
        platCountry = country
    }
}
