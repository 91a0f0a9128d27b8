/*
 * Shows cognitive scaling's status and decision history from two view model flows inside a
 * PlainSheet. It only reads and toggles these flows and does no loading itself.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/** Cognitive scaling: whether it is on, its counts, and its latest decisions (loaded by the opener). */
@Composable
internal fun CognitiveHistorySheet(viewModel: MainViewModel, uiLang: String, onDismiss: () -> Unit) {
    // Status is nullable. Until it arrives, both counts read 0 and onOff receives null.
    val status by viewModel.cognitiveStatus.collectAsState()
    val decisions by viewModel.cognitiveHistory.collectAsState()
    PlainSheet(L10n.t("cognitive_history", uiLang), onDismiss) {
        item {
            // The header, counts, toggle and empty notice form one item, so they scroll with the
            // list.
            Text("${L10n.t("cognitive_scaling", uiLang)}: ${onOff(status?.enabled, uiLang)}", style = MaterialTheme.typography.titleMedium)
            Text("${L10n.t("observations", uiLang)}: ${status?.observationsCount ?: 0} · ${L10n.t("decisions", uiLang)}: ${status?.decisionsCount ?: 0}")
            TextButton(onClick = viewModel::toggleCognitiveScaling) { Text(L10n.t("toggle_cognitive", uiLang)) }
            if (decisions.isEmpty()) Text(L10n.t("no_history", uiLang))
        }
        items(decisions) { decision ->
            Column {
                // A null action shows as empty text and null experts as an empty list, so the line
                // can read just ": ".
                Text("${decision.action.orEmpty()}: ${decision.experts.orEmpty().joinToString(", ")}", style = MaterialTheme.typography.titleSmall)
                // Each missing reason, outcome or timestamp leaves its line out.
                decision.reason?.let { Text("${L10n.t("reason", uiLang)}: $it") }
                decision.outcome?.let { Text("${L10n.t("outcome", uiLang)}: $it") }
                decision.timestamp?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary) }
            }
        }
    }
}
