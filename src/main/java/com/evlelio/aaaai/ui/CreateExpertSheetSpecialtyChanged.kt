/*
 * Returns a handler that stores the new specialty text and clears any error, so editing hides the
 * message.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal fun CreateExpertSheetSpecialtyChanged(
    specialtyState: MutableState<String>,
    errorMessageState: MutableState<String?>,
): (String) -> Unit {
    return {
        specialtyState.value = it
        errorMessageState.value = null
    }
}
