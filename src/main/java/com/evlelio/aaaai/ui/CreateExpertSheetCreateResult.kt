package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal fun CreateExpertSheetCreateResult(
    onCreated: () -> Unit,
    onDismiss: () -> Unit,
    uiLang: String,
    isLoadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
): (Boolean, String?) -> Unit {
    return { ok, error ->
        isLoadingState.value = false
        if (ok) {
            // On success, onCreated runs before onDismiss.
            onCreated()
            onDismiss()
        } else {
            // Fall back to a generic message when the view model gives no error text
            errorMessageState.value = error ?: L10n.t("request_failed", uiLang)
        }
    }
}
