/*
 * Shows the collaboration view in a dialog not limited to the platform default width, backed by a
 * MeetingWebHost built from the origin parsed out of AppConfig.baseUrl. The host reports errors,
 * loading and closing through callbacks that write Compose state, which drives the top bar and
 * content. Permission, file-chooser and save requests from the host go out through activity-result
 * launchers, whose results flow back into the host. Lifecycle start and stop resume or suspend the
 * host, and leaving composition destroys it.
 */
package com.evlelio.aaaai.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.MeetingOrigin
import kotlinx.coroutines.launch

@Composable
fun CollaborationScreen(uiLang: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Computed once; a null origin leaves host null, so every host call below is skipped.
    val origin = remember { MeetingOrigin.from(AppConfig.baseUrl) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var pageLoading by remember { mutableStateOf(true) }
    var closing by remember { mutableStateOf(false) }
    // Close callbacks can fire after recomposition, so they read the newest onDismiss rather than
    // the first one captured.
    val latestOnDismiss by rememberUpdatedState(onDismiss)
    // Keyed on origin, so the same host instance survives recomposition.
    val host = remember(origin) {
        origin?.let { meetingOrigin ->
            MeetingWebHost(
                context = context,
                origin = meetingOrigin,
                reportError = { loadError = it },
                setLoading = { pageLoading = it },
                setClosing = { closing = it },
            )
        }
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { host?.finishPermissionRequest() }
    val fileChooserLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> host?.finishFileSelection(result.resultCode, result.data) }
    // takeExport runs for every result, including a cancel, so a pending export is consumed either
    // way. Saving happens only with RESULT_OK, a returned uri and a pending export.
    val saveFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val pendingExport = host?.takeExport()
        val uri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && uri != null && pendingExport != null) {
            // Runs in the composition's scope; a failure is shown through loadError.
            scope.launch {
                saveExport(host, pendingExport, uri) { loadError = it }
            }
        }
    }
    // Reassigned after every successful composition, so the host always calls the current launcher
    // instances.
    SideEffect {
        host?.launchPermissions = { permissionLauncher.launch(it) }
        host?.launchFileChooser = { fileChooserLauncher.launch(it) }
        host?.launchSaveFile = { saveFileLauncher.launch(it) }
    }
    // If host or lifecycle changes, the old observer is removed and the old host destroyed before
    // the new effect starts.
    DisposableEffect(host, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    host?.resume()
                }

                // Capture is suspended while stopped and restored by resume on the next start.
                Lifecycle.Event.ON_STOP -> host?.suspendCapture()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            host?.destroy()
        }
    }

    // Without a host, dismiss right away; otherwise let the host close first.
    fun close() {
        if (host == null) {
            latestOnDismiss()
        } else {
            // Dismissal waits until the host invokes this callback.
            host.close { latestOnDismiss() }
        }
    }

    Dialog(
        onDismissRequest = { close() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Back presses take the same close path as a dialog dismiss request.
        BackHandler { close() }
        Scaffold(
            topBar = {
                CollaborationTopBar(
                    uiLang = uiLang,
                    host = host,
                    latestOnDismiss = { latestOnDismiss() },
                    closing = closing,
                )
            },
        ) { padding ->
            CollaborationContent(
                origin = origin,
                host = host,
                pageLoading = pageLoading,
                closing = closing,
                loadError = loadError,
                clearError = { loadError = null },
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
            )
        }
    }
}
