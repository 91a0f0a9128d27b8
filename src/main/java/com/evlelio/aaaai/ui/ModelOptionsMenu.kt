/*
 * Emits one menu row per option pair, showing the pair's second element as text and selecting its
 * first element as the key.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.ModelOptionsMenu(
    modelOptions: List<Pair<String, String>>,
    model: MutableState<String>,
    modelExpanded: MutableState<Boolean>
) {
    modelOptions.forEach { (key, label) ->
        DropdownMenuItem(
            text = { ModelOptionLabel(label) },
            onClick = remember(model, key) {
                ModelOptionSelect(key, model, modelExpanded)
            }
        )
    }
}
