package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.semantics.Role
import com.evlelio.aaaai.data.api.PlatformSettings

/** The orchestration settings (api/settings/platform): its switches, the scale threshold and the enabled experts. */
@Composable
internal fun PlatformSettingsSheet(viewModel: MainViewModel, uiLang: String, onDismiss: () -> Unit) {
    val settings by viewModel.platformSettings.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadPlatformSettings() }
    val s = settings ?: PlatformSettings()
    // (wire key, label key, value)
    val switches = listOf(
        Triple("experts_enabled", "experts_enabled", s.expertsEnabled),
        Triple("auto_scale_experts", "auto_scale_experts", s.autoScaleExperts),
        Triple("expert_question_scaling", "expert_question_scaling", s.expertQuestionScaling),
        Triple("cognitive_scaling", "cognitive_scaling", s.cognitiveScaling),
        Triple("dynamic_experts", "dynamic_experts", s.dynamicExperts),
        Triple("answer_verifier_enabled", "answer_verifier_picks", s.answerVerifierEnabled),
        Triple("unify_experts_enabled", "unify_summarize", s.unifyExpertsEnabled),
        Triple("debate_critique_enabled", "debate_critique", s.debateCritiqueEnabled),
        Triple("chat_web_search_enabled", "web_search_in_chat", s.chatWebSearchEnabled),
        Triple("expert_strict_schema_enabled", "expert_strict_schema", s.expertStrictSchemaEnabled),
    )
    val flags = remember(settings) { mutableStateMapOf<String, Boolean>().apply { switches.forEach { (key, _, on) -> put(key, on == true) } } }
    val threshold = remember(settings) { mutableStateOf(s.expertScaleThreshold?.toString().orEmpty()) }
    val enabledExperts = remember(settings) { mutableStateOf(s.enabledExperts.orEmpty()) }
    PlainSheet(L10n.t("platform_settings", uiLang), onDismiss) {
        item {
            Text(L10n.t("platform_settings_subtitle", uiLang))
            switches.forEach { (key, label, _) ->
                Row(
                    Modifier.fillMaxWidth().toggleable(flags[key] == true, role = Role.Switch) { flags[key] = it },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(L10n.t(label, uiLang), Modifier.weight(1f))
                    Switch(checked = flags[key] == true, onCheckedChange = null)
                }
            }
            OutlinedTextField(threshold.value, { threshold.value = it }, Modifier.fillMaxWidth(), label = { Text(L10n.t("expert_scale_threshold", uiLang)) })
            OutlinedTextField(enabledExperts.value, { enabledExperts.value = it }, Modifier.fillMaxWidth(), label = { Text(L10n.t("enabled_experts_label", uiLang)) })
            Row {
                TextButton(onClick = onDismiss) { CancelLabel(uiLang) }
                Button(onClick = {
                    val fields = flags.toMap<String, Any>() + ("enabled_experts" to enabledExperts.value.trim())
                    viewModel.savePlatformSettings(threshold.value.trim().toIntOrNull()?.let { fields + ("expert_scale_threshold" to it) } ?: fields)
                    onDismiss()
                }) { Text(L10n.t("save_platform_settings", uiLang)) }
            }
        }
    }
}
