/*
 * Change handler that stores each new address value in shared state, unfiltered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatAddressChanged(
    private val platAddress: MutableState<String>
) : (String) -> Unit {
    override fun invoke(address: String) {
        platAddress.value = address
    }
}
