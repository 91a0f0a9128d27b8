/*
 * Shows the dynamically created experts in a sheet: a status line with an on/off toggle, an edit
 * form for one expert at a time, the expert cards and a delete confirmation dialog. The view model
 * supplies the status and each expert's details as state flows, and the details list is requested
 * once when the sheet first composes. Two nullable ids held in remembered state drive the rest. A
 * non-null editingExpertId inserts the edit form and a non-null confirmDeleteId raises the dialog;
 * setting either back to null hides it. The list content receives both holders along with the
 * details.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The created (dynamic) experts: on/off, each one's card, its edit form and delete confirmation. */
@Composable
internal fun ViewCreatedExpertsSheet(viewModel: MainViewModel, scope: CoroutineScope, uiLang: String, onDismiss: () -> Unit) {
    val status by viewModel.dynamicStatus.collectAsState()
    val details = viewModel.dynamicExpertsList.collectAsState()
    val editingExpertId = remember { mutableStateOf<String?>(null) }
    val confirmDeleteId = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the list is requested once each time the sheet enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadDynamicExpertsList() }
    // A status that has not arrived yet is null and gives an empty list, so the empty-state text
    // shows until it loads.
    val created = status?.createdExperts.orEmpty()
    PlainSheet(L10n.t("dynamic_experts", uiLang), onDismiss) {
        item {
            Text("${L10n.t("dynamic_experts", uiLang)}: ${onOff(status?.enabled, uiLang)} · ${L10n.t("total", uiLang)}: ${status?.totalCreated ?: 0}")
            TextButton(onClick = viewModel::toggleDynamicExperts) { Text(L10n.t("toggle_auto_create", uiLang)) }
            if (created.isEmpty()) Text(L10n.t("no_dynamic_experts_yet", uiLang))
        }
        // Keying the item by id gives each edited expert its own slot, so the remembered field
        // values below start fresh when another expert is chosen instead of carrying over.
        editingExpertId.value?.let { id ->
            item(key = "edit:$id") {
                // Both fields are seeded once, from the details as they stand when the form opens;
                // details that arrive later do not refill them, and a missing entry gives empty
                // text.
                val specialty = remember { mutableStateOf(details.value[id]?.specialty.orEmpty()) }
                // Focus areas are edited as one comma-separated string, e.g. the list [a, b]
                // becomes "a, b".
                val focus = remember { mutableStateOf(details.value[id]?.focusAreas.orEmpty().joinToString(", ")) }
                Text("${L10n.t("edit_dynamic_expert", uiLang)}: $id")
                OutlinedTextField(specialty.value, { specialty.value = it }, Modifier.fillMaxWidth(), label = { CreateExpertSheetSpecialtyLabel(uiLang) })
                OutlinedTextField(focus.value, { focus.value = it }, Modifier.fillMaxWidth(), label = { CreateExpertSheetFocusAreasLabel(uiLang) })
                Row {
                    TextButton(onClick = { editingExpertId.value = null }) { CancelLabel(uiLang) }
                    // The click splits the text back into a list, trimming each part and dropping
                    // blanks, so "a, , b " yields [a, b]. It does not clear editingExpertId
                    // itself; that holder goes to the update inside EditDismissHandler.
                    Button(onClick = {
                        val areas = focus.value.split(',').map { it.trim() }.filter { it.isNotBlank() }
                        scope.launch { viewModel.updateDynamicExpert(id, specialty.value.trim(), areas, EditDismissHandler(editingExpertId)) }
                    }) { Text(L10n.t("save", uiLang)) }
                }
            }
        }
        // Called with this lazy-list scope, so its items follow the status and edit items in the
        // same list.
        ViewCreatedExpertsListContent(created, details, editingExpertId, uiLang, confirmDeleteId)(this)
    }
    // The dialog sits outside the sheet's content and shows over it while an id is pending; both
    // ways of dismissing it use DismissDeleteAction on the same holder.
    confirmDeleteId.value?.let { id ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(confirmDeleteId),
            title = { Text(L10n.t("confirm_delete", uiLang)) },
            text = { Text(id) },
            confirmButton = { TextButton(onClick = ConfirmDeleteExpertAction(viewModel, id, confirmDeleteId)) { Text(L10n.t("remove", uiLang)) } },
            dismissButton = { TextButton(onClick = DismissDeleteAction(confirmDeleteId)) { CancelLabel(uiLang) } }
        )
    }
}
