/*
 * Change handler that stores each new name value in shared state, unfiltered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatNameChanged(
    private val platName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        platName.value = name
    }
}
