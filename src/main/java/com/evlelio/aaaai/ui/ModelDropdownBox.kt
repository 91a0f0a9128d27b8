/*
 * Renders the model picker inside an exposed dropdown box: a read-only field showing the current
 * choice and a menu of options. Picking an option or dismissing the menu writes to the shared
 * model and expanded states.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ModelDropdownBox(
    modelOptions: List<Pair<String, String>>,
    model: MutableState<String>,
    modelExpanded: MutableState<Boolean>
) {
    // Shows the label of the pair whose key equals model.value, else the raw key, else a dash when
    // blank: [("a","Alpha")] gives "Alpha" for "a", "b" for "b", and "—" for "".
    val modelDisplay = modelOptions
        .firstOrNull { it.first == model.value }
        ?.second
        ?: model.value.ifBlank { "—" }
    OutlinedTextField(
        value = modelDisplay,
        onValueChange = IgnoreValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        readOnly = true,
        trailingIcon = { ModelDropdownTrailingIcon(modelExpanded) },
        shape = BrandPalette.cardShape
    )
    // Remembered without keys, so it keeps the first expanded state passed in.
    val onModelMenuDismiss = remember { ModelDropdownDismiss(modelExpanded) }
    ExposedDropdownMenu(
        expanded = modelExpanded.value,
        onDismissRequest = onModelMenuDismiss
    ) {
        ModelOptionsMenu(modelOptions, model, modelExpanded)
    }
}
