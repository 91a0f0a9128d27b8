package com.evlelio.aaaai.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun interface ClearError : () -> Unit

/**
 * Keyed on the holder, so changing the error text keeps this wrapper.
 */
@Composable
internal fun rememberClearError(error: MutableState<String?>): ClearError =
    remember(error) { ClearError { error.value = null } }
