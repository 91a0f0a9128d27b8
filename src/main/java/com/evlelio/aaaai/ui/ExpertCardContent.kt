package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.DynamicExpertDetail

/**
 * One created expert: its id, specialty and focus areas (while its details are unknown, the id
 * alone). Edit marks it as the one being edited; delete asks for confirmation first.
 */
@Composable
internal fun ExpertCardContent(
    id: String,
    expert: DynamicExpertDetail?,
    editingExpertId: MutableState<String?>,
    uiLang: String,
    confirmDeleteId: MutableState<String?>
) {
    Column(Modifier.fillMaxWidth().padding(12.dp).semantics { contentDescription = id }) {
        Text(id, style = MaterialTheme.typography.titleSmall)
        expert?.specialty?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        expert?.focusAreas?.takeIf { it.isNotEmpty() }?.let {
            Text(it.joinToString(", "), style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary)
        }
        Row {
            TextButton(onClick = { editingExpertId.value = id }) { Text(L10n.t("edit", uiLang)) }
            TextButton(onClick = { confirmDeleteId.value = id }) { Text(L10n.t("delete_dynamic_expert", uiLang)) }
        }
    }
}
