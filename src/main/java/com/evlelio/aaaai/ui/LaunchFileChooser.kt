/*
 * Wraps an activity-result launcher as a remembered function that launches the given Intent, and
 * the wrapper is recreated only when the launcher instance changes.
 */
package com.evlelio.aaaai.ui

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal fun interface LaunchFileChooser : (Intent) -> Unit

@Composable
internal fun rememberLaunchFileChooser(
    fileChooser: ManagedActivityResultLauncher<Intent, ActivityResult>
): LaunchFileChooser = remember(fileChooser) { LaunchFileChooser { fileChooser.launch(it) } }
