/*
 * Draws the dropdown's standard trailing arrow, whose direction follows the shared expanded flag,
 * so the icon changes when the menu opens or closes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ModelDropdownTrailingIcon(modelExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = modelExpanded.value)
}
