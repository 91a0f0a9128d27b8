package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatCityChanged(
    private val platCityDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(city: String) {
        var platCity by platCityDelegate
        // Stores raw input; IssuePhysicalSbp reads it only when invoked.
        platCity = city
    }
}
