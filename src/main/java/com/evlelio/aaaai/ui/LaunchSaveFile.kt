/*
 * Exposes the save-file launcher as a remembered function that takes an Intent, keyed on the
 * launcher so recomposition reuses one wrapper while the launcher stays the same.
 */
package com.evlelio.aaaai.ui

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal fun interface LaunchSaveFile : (Intent) -> Unit

@Composable
internal fun rememberLaunchSaveFile(
    saveFile: ManagedActivityResultLauncher<Intent, ActivityResult>
): LaunchSaveFile = remember(saveFile) { LaunchSaveFile { saveFile.launch(it) } }
