package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class PlatPostalChanged(
    private val platPostalDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(postal: String) {
        var platPostal by platPostalDelegate
        // Stored as typed, with no format check on the postal code.
        platPostal = postal
    }
}
