/*
 * Change handler that stores each new city value in shared state, unfiltered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatCityChanged(
    private val platCity: MutableState<String>
) : (String) -> Unit {
    override fun invoke(city: String) {
        platCity.value = city
    }
}
