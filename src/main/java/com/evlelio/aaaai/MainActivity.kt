/*
 * Sets up the Compose window. The intent that starts the activity, and each later one, is passed
 * to AndroidPushRouter. On Android 13 and later the activity asks for notification permission. It
 * draws NavGraph inside a theme picked from the stored appearance. A splash overlay stays in
 * composition until its onFinished callback sets a saveable flag.
 */
package com.evlelio.aaaai

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.evlelio.aaaai.ui.AAAAITheme
import com.evlelio.aaaai.ui.MainViewModel
import com.evlelio.aaaai.ui.NavGraph
import com.evlelio.aaaai.ui.SplashWaveOverlay
import com.evlelio.aaaai.util.AndroidPushRouter

/**
 * A FragmentActivity, because BiometricHelper and LoginScreen's biometric sign-in need one.
 */
class MainActivity : FragmentActivity() {
    // A factory of its own hands this activity's application to the view model.
    private val viewModel: MainViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate passes only the intent that started the activity; onNewIntent below passes the
        // ones that arrive later.
        AndroidPushRouter.handle(intent)
        // ResponseNotificationHelper and PushMessagingService post only once this is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result callback is empty, so a refusal changes nothing here. The request is
            // launched again on every onCreate, including after a rotation.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
                .launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // The cast throws ClassCastException unless the manifest names AAAAIApplication as the
        // application class.
        val app = application as AAAAIApplication
        setContent {
            // Only the exact string "dark" picks the dark theme; any other value gives the light
            // one.
            val appearance by app.appearanceStore.appearance.collectAsState()
            // rememberSaveable keeps the flag across recreation, so a rotation does not replay the
            // splash.
            var splashDone by rememberSaveable { mutableStateOf(false) }
            AAAAITheme(darkTheme = appearance == "dark") {
                NavGraph(app.sessionStore, app.offlineModeManager, app.appearanceStore, viewModel, app.subscriptionStore)
                if (!splashDone) SplashWaveOverlay(onFinished = { splashDone = true })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one rather than the launch intent.
        setIntent(intent)
        AndroidPushRouter.handle(intent)
    }
}
