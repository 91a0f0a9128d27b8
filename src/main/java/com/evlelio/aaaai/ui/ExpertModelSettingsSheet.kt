package com.evlelio.aaaai.ui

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
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.evlelio.aaaai.data.api.ExpertOverride
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The default provider and model of the experts, and the per-expert overrides (each removable). */
@Composable
internal fun ExpertModelSettingsSheet(viewModel: MainViewModel, scope: CoroutineScope, uiLang: String, onDismiss: () -> Unit) {
    val settings by viewModel.expertSettings.collectAsState()
    val providers by viewModel.providers.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadExpertSettings() }
    val provider = remember(settings) { mutableStateOf(settings?.defaultProvider.orEmpty()) }
    val model = remember(settings, provider.value) {
        mutableStateOf(providers.startModel(provider.value, settings?.defaultProvider.orEmpty(), settings?.defaultModel.orEmpty()))
    }
    val overrides = remember(settings) { mutableStateMapOf<String, ExpertOverride>().apply { putAll(settings?.experts.orEmpty()) } }
    PlainSheet(L10n.t("expert_model", uiLang), onDismiss) {
        item {
            Text(L10n.t("expert_default_settings", uiLang), style = MaterialTheme.typography.titleMedium)
            settings?.effectiveDefault?.let {
                Text(String.format(L10n.t("current_provider_model", uiLang), it.provider.orEmpty(), it.model.orEmpty()))
            }
            SheetDropdown(L10n.t("default_provider", uiLang), providers.providerOptions(), provider)
            SheetDropdown(L10n.t("default_model", uiLang), providers.modelOptions(provider.value), model)
            Text(L10n.t("expert_per_override", uiLang), style = MaterialTheme.typography.titleMedium)
        }
        items(overrides.keys.sorted()) { type ->
            Row(Modifier.fillMaxWidth().semantics { contentDescription = type }, verticalAlignment = Alignment.CenterVertically) {
                val chosen = overrides[type]
                Text("$type: ${chosen?.provider.orEmpty()} / ${chosen?.model.orEmpty()}", Modifier.weight(1f))
                TextButton(onClick = { overrides.remove(type) }) { Text(L10n.t("remove", uiLang)) }
            }
        }
        item {
            Row {
                TextButton(onClick = onDismiss) { CancelLabel(uiLang) }
                Button(onClick = {
                    scope.launch { viewModel.saveExpertSettings(provider.value, model.value, overrides.toMap()) }
                    onDismiss()
                }) { Text(L10n.t("save", uiLang)) }
            }
        }
    }
}
