/*
 * Change handler that stores each new phone value in shared state, unfiltered.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class PlatPhoneChanged(
    private val platPhone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(phone: String) {
        platPhone.value = phone
    }
}
