package com.evlelio.aaaai.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.ProvidersResponse

/** A sheet over the whole main screen: its title with a close button, then its content as a list. */
@Composable
internal fun PlainSheet(title: String, onDismiss: () -> Unit, content: LazyListScope.() -> Unit) {
    BackHandler(onBack = onDismiss)
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Close") }
            }
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = content
            )
        }
    }
}

/**
 * A screen over the main screen (tasks, live, voice live): its title with a close button, then
 * [content] in a column; Back closes it, and touches stay on it.
 */
@Composable
internal fun ScreenFrame(
    title: String,
    uiLang: String,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    BackHandler(onBack = onClose)
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(Unit) {}
            .systemBarsPadding()
            .then(modifier)
            .padding(20.dp),
        horizontalAlignment = horizontalAlignment,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, color = BrandPalette.paper)
            AgiCircleButton(Icons.Default.Close, L10n.t("close", uiLang), onClose)
        }
        content()
    }
}

/** A labelled read-only choice among (key, label) options, through ModelDropdownBox. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SheetDropdown(label: String, options: List<Pair<String, String>>, value: MutableState<String>) {
    val expanded = remember { mutableStateOf(false) }
    Text(label, style = MaterialTheme.typography.labelMedium)
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        ModelDropdownBox(options, value, expanded)
    }
}

internal fun ProvidersResponse?.providerOptions(): List<Pair<String, String>> =
    this?.providers.orEmpty().map { it.id to it.name }

internal fun ProvidersResponse?.modelOptions(provider: String): List<Pair<String, String>> =
    this?.suggestedModels?.get(provider).orEmpty().map { it to it }

/** The saved model for the saved provider; another provider starts at its first suggested model. */
internal fun ProvidersResponse?.startModel(provider: String, savedProvider: String, savedModel: String): String =
    if (provider == savedProvider) savedModel else modelOptions(provider).firstOrNull()?.first.orEmpty()

internal fun onOff(on: Boolean?, uiLang: String) = L10n.t(if (on == true) "on" else "off", uiLang)
