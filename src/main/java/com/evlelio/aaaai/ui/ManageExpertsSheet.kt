/*
 * Lets the user manage experts and edit one expert's provider and model, with all state read from
 * MainViewModel flows and all changes sent back through its methods. ManageExpertsSheet refreshes
 * the expert status once when it enters composition, then lists the active types, their scaling
 * controls and the types that can still be added. Edit is not handled here; the chosen type goes
 * out through onEdit. EditExpertSheet loads expert settings, keeps the provider and model choices
 * in remembered state, and passes both holders to SaveExpertOverride, which serves as the Save
 * click handler.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The active experts with their instances, provider and model (edit, remove, remove forever),
 * scaling and auto-scale, and the types that can be added.
 */
@Composable
internal fun ManageExpertsSheet(viewModel: MainViewModel, uiLang: String, onEdit: (String) -> Unit, onDismiss: () -> Unit) {
    val status by viewModel.expertStatus.collectAsState()
    // Keyed on Unit, so the refresh runs once each time the sheet enters composition. Until status
    // arrives it is null, so the count reads 0 and both lists are empty.
    LaunchedEffect(Unit) { viewModel.refreshExpertStatus() }
    val active = status?.expertTypes.orEmpty()
    PlainSheet(L10n.t("manage_experts", uiLang), onDismiss) {
        item {
            Text("${L10n.t("active_experts_heading", uiLang)}: ${status?.activeExperts ?: 0}", style = MaterialTheme.typography.titleMedium)
            Text("${L10n.t("auto_scale_experts", uiLang)}: ${onOff(status?.autoScaleEnabled, uiLang)}")
            Row {
                TextButton(onClick = viewModel::scaleUpExperts) { Text(L10n.t("scale_up", uiLang)) }
                TextButton(onClick = viewModel::scaleDownExperts) { Text(L10n.t("scale_down", uiLang)) }
                TextButton(onClick = viewModel::toggleAutoScale) { Text(L10n.t("toggle_auto_scale", uiLang)) }
            }
            Text(L10n.t("active_experts_hint", uiLang) + " " + L10n.t("remove_forever_hint", uiLang), style = MaterialTheme.typography.bodySmall)
        }
        // Instances are matched to a type by expertType, so two detail entries of type "coder"
        // show "coder ×2". Only the first instance's provider and model are shown.
        items(active) { type ->
            val instances = status?.expertsDetail.orEmpty().filter { it.expertType == type }
            Column(Modifier.fillMaxWidth().semantics { contentDescription = type }) {
                Text("$type ×${instances.size}", style = MaterialTheme.typography.titleSmall)
                instances.firstOrNull()?.let { Text("${it.provider.orEmpty()} / ${it.model.orEmpty()}", style = MaterialTheme.typography.bodySmall) }
                Row {
                    TextButton(onClick = { onEdit(type) }) { Text(L10n.t("edit", uiLang)) }
                    TextButton(onClick = { viewModel.removeExpert(type) }) { Text(L10n.t("remove", uiLang)) }
                    TextButton(onClick = { viewModel.removeExpertForever(type) }) { Text(L10n.t("remove_forever", uiLang)) }
                }
            }
        }
        item { Text(L10n.t("add_existing_experts", uiLang), style = MaterialTheme.typography.titleMedium) }
        // List minus a set keeps the available order and drops every type that is already active:
        // available [a, b, c] with active [b] lists a and c.
        items(status?.availableExpertTypes.orEmpty() - active.toSet()) { type ->
            Row(Modifier.fillMaxWidth().semantics { contentDescription = type }, verticalAlignment = Alignment.CenterVertically) {
                Text(type, Modifier.weight(1f))
                TextButton(onClick = { viewModel.addExpert(type) }) { Text(L10n.t("add_btn", uiLang)) }
            }
        }
    }
}

/** One expert's provider and model, picked from the providers' suggested models. */
@Composable
internal fun EditExpertSheet(viewModel: MainViewModel, expertType: String, uiLang: String, onDismiss: () -> Unit) {
    val settings by viewModel.expertSettings.collectAsState()
    val providers by viewModel.providers.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadExpertSettings() }
    // An explicit override in experts takes priority over the effective model for the same type.
    val current = settings?.experts?.get(expertType) ?: settings?.effectiveModels?.get(expertType)
    // Keyed on current, so the provider choice resets when the loaded settings change, for example
    // from null to the first loaded value.
    val provider = remember(current) { mutableStateOf(current?.provider.orEmpty()) }
    // Keyed on provider.value as well, so picking another provider creates a fresh model state
    // from startModel, which is given both the picked provider and the stored one.
    val model = remember(current, provider.value) {
        mutableStateOf(providers.startModel(provider.value, current?.provider.orEmpty(), current?.model.orEmpty()))
    }
    // Rebuilt on each recomposition, but it always receives the same remembered provider and model
    // holders.
    val save = SaveExpertOverride(viewModel, expertType, onDismiss, provider, model)
    PlainSheet("${L10n.t("edit_expert", uiLang)}: $expertType", onDismiss) {
        item {
            SheetDropdown(L10n.t("provider", uiLang), providers.providerOptions(), provider)
            // Model options follow the currently chosen provider, not the stored one.
            SheetDropdown(L10n.t("choose_model", uiLang), providers.modelOptions(provider.value), model)
            Row {
                TextButton(onClick = onDismiss) { CancelLabel(uiLang) }
                Button(onClick = save) { Text(L10n.t("save", uiLang)) }
            }
        }
    }
}
