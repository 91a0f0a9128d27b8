/*
 * Builds a scrolling task screen: three text fields feed a run button and a save-as-issue button,
 * and below them come lists of issues and executions collected from view-model flows. On first
 * composition it loads the issues and the executions with a null issue filter. A run launches a
 * coroutine in the composable's scope, stores the Result reported by runTask's callback, then
 * clears the running flag and reloads both lists using the current filter. Tapping an issue
 * selects it, copies its title and description into the fields and reloads executions for that
 * issue.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Agent tasks: run one (title, description, workspace path) and read its result or error; the
 * task issues, and the executions of all of them or of the one picked.
 */
@Composable
fun TasksScreen(viewModel: MainViewModel, uiLang: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val issues by viewModel.taskIssues.collectAsState()
    val executions by viewModel.taskExecutions.collectAsState()
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val workspacePath = remember { mutableStateOf("") }
    // While this is true the run button is disabled and the thinking text is shown.
    val running = remember { mutableStateOf(false) }
    // A null value means there is no outcome to show; it is cleared at the start of each run.
    val result = remember { mutableStateOf<Result<String>?>(null) }
    // A null value means no issue has been picked; after a run it is passed back so the executions
    // list keeps the same filter.
    val selectedIssueId = remember { mutableStateOf<String?>(null) }
    // Only some labels use this flag, and any language other than "ru" gets English.
    val ru = uiLang == "ru"
    LaunchedEffect(Unit) {
        viewModel.loadTaskIssues()
        viewModel.loadTaskExecutions(null)
    }
    ScreenFrame(L10n.t("tasks_title", uiLang), uiLang, onClose, Modifier.verticalScroll(rememberScrollState())) {
        TaskField(title, L10n.t("task_title", uiLang))
        TaskField(description, L10n.t("task_description", uiLang), singleLine = false)
        TaskField(workspacePath, L10n.t("task_workspace_path", uiLang))
        AgiPrimaryButton(L10n.t("run_task", uiLang), {
            // Set before launching so the button disables immediately and a second tap cannot
            // start a parallel run.
            running.value = true
            result.value = null
            scope.launch {
                // Title and path are trimmed, but the description is sent exactly as typed.
                viewModel.runTask(title.value.trim(), description.value, workspacePath.value.trim()) { result.value = it }
                running.value = false
                viewModel.loadTaskIssues()
                viewModel.loadTaskExecutions(selectedIssueId.value)
            }
        }, enabled = title.value.isNotBlank() && !running.value)
        AgiSecondaryButton(if (ru) "Сохранить как задачу" else "Save as issue", {
            // A blank description is sent as null rather than as an empty string.
            viewModel.saveTaskIssue(title.value.trim(), description.value.ifBlank { null })
        }, enabled = title.value.isNotBlank())
        if (running.value) Text(L10n.t("thinking", uiLang), color = BrandPalette.textSecondary)
        result.value?.let { outcome ->
            Text(L10n.t("task_result", uiLang), color = BrandPalette.textTertiary, style = MaterialTheme.typography.labelMedium)
            Text(
                outcome.getOrElse { it.message ?: "Failed" },
                color = if (outcome.isSuccess) BrandPalette.paper else BrandPalette.danger
            )
        }
        Text(if (ru) "Список задач" else "Issues", color = BrandPalette.textTertiary, style = MaterialTheme.typography.labelMedium)
        issues.forEach { issue ->
            Text(
                "${issue.title.orEmpty()} · ${issue.status.orEmpty()}",
                Modifier
                    .fillMaxWidth()
                    .background(BrandPalette.surfaceRaised, BrandPalette.smallShape)
                    .clickable {
                        selectedIssueId.value = issue.id
                        // Overwrites whatever is typed, so the next run or save uses this issue's
                        // text; the previous result is left on screen.
                        title.value = issue.title.orEmpty()
                        description.value = issue.description.orEmpty()
                        viewModel.loadTaskExecutions(issue.id)
                    }
                    .padding(12.dp),
                color = BrandPalette.paper
            )
        }
        Text(if (ru) "Запуски" else "Executions", color = BrandPalette.textTertiary, style = MaterialTheme.typography.labelMedium)
        executions.forEach { run ->
            Column {
                // When attempt is missing the label shows #1; for example, attempt 3 shows as
                // "#3".
                Text("${run.title.orEmpty()} · #${run.attempt ?: 1} · ${run.createdAt.orEmpty()}", color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(run.response.orEmpty(), color = BrandPalette.paper, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * The field is single-line unless the caller passes false, as the description field does.
 */
@Composable
private fun TaskField(state: MutableState<String>, label: String, singleLine: Boolean = true) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = singleLine,
        modifier = Modifier.fillMaxWidth()
    )
}
