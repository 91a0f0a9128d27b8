/*
 * Shows a paper-tinted check icon only while the given state is true and emits nothing otherwise;
 * reading the state here recomposes on each toggle.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ExtendedThinkingCheck(enabled: MutableState<Boolean>) {
    if (enabled.value) {
        Icon(Icons.Default.Check, contentDescription = null, tint = BrandPalette.paper)
    }
}
