/*
 * Change handler that stores each new postal value in shared state, unfiltered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatPostalChanged(
    private val platPostal: MutableState<String>
) : (String) -> Unit {
    override fun invoke(postal: String) {
        platPostal.value = postal
    }
}
