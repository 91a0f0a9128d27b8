/*
 * Returns a handler that stores the raw focus-area text; the create action splits it on commas.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal fun CreateExpertSheetFocusAreasChanged(
    focusAreasState: MutableState<String>,
): (String) -> Unit {
    return {
        focusAreasState.value = it
    }
}
