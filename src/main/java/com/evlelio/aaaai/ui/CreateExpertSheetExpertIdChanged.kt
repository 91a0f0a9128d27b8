/*
 * Returns a text-change handler that stores the new expert id and clears any validation error
 * shown.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal fun CreateExpertSheetExpertIdChanged(
    expertIdState: MutableState<String>,
    errorMessageState: MutableState<String?>,
): (String) -> Unit {
    return {
        expertIdState.value = it
        errorMessageState.value = null
    }
}
