/*
 * Stores the country as typed; upper-casing happens only when IssuePhysicalSbp builds its map.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatCountryChanged(
    private val platCountry: MutableState<String>
) : (String) -> Unit {
    override fun invoke(country: String) {
        platCountry.value = country
    }
}
