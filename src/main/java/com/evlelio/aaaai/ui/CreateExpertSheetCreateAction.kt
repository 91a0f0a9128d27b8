/*
 * Builds the sheet's create handler over shared input states: it checks id and specialty, then
 * sets loading and passes id, specialty and focus tags to the view model. The reply callback from
 * CreateExpertSheetCreateResult later clears loading and either calls onCreated and onDismiss or
 * shows an error.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal fun CreateExpertSheetCreateAction(
    uiLang: String,
    viewModel: MainViewModel,
    expertIdState: MutableState<String>,
    specialtyState: MutableState<String>,
    errorMessageState: MutableState<String?>,
    isLoadingState: MutableState<Boolean>,
    focusAreasState: MutableState<String>,
    onCreated: () -> Unit,
    onDismiss: () -> Unit,
): () -> Unit {
    return {
        // The id is trimmed and lowercased, so " Dr_Bob " becomes "dr_bob", while the specialty
        // keeps its case.
        val normalizedId = expertIdState.value.trim().lowercase()
        val normalizedSpec = specialtyState.value.trim()
        // If either value is blank, the sheet shows an error, loading never starts and the view
        // model is not called.
        if (normalizedId.isBlank() || normalizedSpec.isBlank()) {
            errorMessageState.value = L10n.t("expert_required", uiLang)
        } else {
            isLoadingState.value = true
            errorMessageState.value = null
            // Comma-separated focus areas, trimmed, blank entries dropped
            val tags = focusAreasState.value
                .split(',')
                .map { it.trim() }
                .filter { it.isNotBlank() }
            viewModel.createCustomExpert(
                normalizedId,
                normalizedSpec,
                tags,
                CreateExpertSheetCreateResult(
                    onCreated = onCreated,
                    onDismiss = onDismiss,
                    uiLang = uiLang,
                    isLoadingState = isLoadingState,
                    errorMessageState = errorMessageState
                )
            )
        }
    }
}
