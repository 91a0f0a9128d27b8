/*
 * A sheet that gathers a custom expert's fields. It owns five pieces of state and hands them by
 * reference to the create action and the change handlers. On creation, the action gets the view
 * model's list reload and the dismiss callback.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** A custom expert from its id, specialty and comma-separated focus areas. */
@Composable
internal fun CreateExpertSheet(viewModel: MainViewModel, uiLang: String, onDismiss: () -> Unit) {
    val expertId = remember { mutableStateOf("") }
    val specialty = remember { mutableStateOf("") }
    val focusAreas = remember { mutableStateOf("") }
    // The error is null when there is nothing to show, and it is written by the change handlers
    // and the create action.
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // The create action gets the same state objects the fields render, so what it writes appears
    // in this sheet.
    val create = CreateExpertSheetCreateAction(
        uiLang, viewModel, expertId, specialty, error, isLoading, focusAreas,
        onCreated = viewModel::loadDynamicExpertsList, onDismiss = onDismiss
    )
    PlainSheet(L10n.t("create_expert", uiLang), onDismiss) {
        item {
            Text(L10n.t("add_custom_expert_desc", uiLang))
            // The id and specialty handlers receive the error state as well as their own field.
            // The focus areas handler gets only its own field.
            OutlinedTextField(
                expertId.value, CreateExpertSheetExpertIdChanged(expertId, error), Modifier.fillMaxWidth(),
                label = { CreateExpertSheetExpertIdLabel(uiLang) }, supportingText = { Text(L10n.t("expert_id_hint", uiLang)) }
            )
            OutlinedTextField(
                specialty.value, CreateExpertSheetSpecialtyChanged(specialty, error), Modifier.fillMaxWidth(),
                label = { CreateExpertSheetSpecialtyLabel(uiLang) }, placeholder = { Text(L10n.t("specialty_hint", uiLang)) }
            )
            OutlinedTextField(
                focusAreas.value, CreateExpertSheetFocusAreasChanged(focusAreas), Modifier.fillMaxWidth(),
                label = { CreateExpertSheetFocusAreasLabel(uiLang) }, placeholder = { Text(L10n.t("focus_hint", uiLang)) }
            )
            error.value?.let { Text(it, color = BrandPalette.danger) }
            // The button is disabled while isLoading is true.
            Button(onClick = create, enabled = !isLoading.value) { CreateExpertSheetCreateButtonLabel(uiLang) }
        }
    }
}
