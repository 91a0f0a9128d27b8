package com.evlelio.aaaai

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.AppearanceStore
import com.evlelio.aaaai.data.OfflineModeManager
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.billing.SubscriptionStore
import com.evlelio.aaaai.data.mcp.MCPDeviceService
import com.evlelio.aaaai.data.offline.OfflineModelDownloader
import com.evlelio.aaaai.data.offline.OfflineModelStore
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.evlelio.aaaai.util.ResponseNotificationHelper
import com.google.firebase.FirebaseApp

/**
 * The lateinit stores are assigned only in onCreate, so reading one earlier throws. The private
 * setters keep all assignment in this class.
 */
class AAAAIApplication : Application() {
    lateinit var sessionStore: SessionStore
        private set
    lateinit var offlineModeManager: OfflineModeManager
        private set
    lateinit var appearanceStore: AppearanceStore
        private set
    lateinit var offlineModelStore: OfflineModelStore
        private set

    lateinit var offlineModelDownloader: OfflineModelDownloader
        private set
    lateinit var subscriptionStore: SubscriptionStore
        private set

    lateinit var mcpDeviceService: MCPDeviceService
        private set

    override fun onCreate() {
        super.onCreate()
        // Firebase stays uninitialized when `google_api_key` is blank or a placeholder.
        initFirebaseIfConfigured()
        ResponseNotificationHelper.ensureChannel(this)
        sessionStore = SessionStore(this)
        offlineModeManager = OfflineModeManager(this)
        appearanceStore = AppearanceStore(this)
        offlineModelStore = OfflineModelStore(this)
        offlineModelDownloader = OfflineModelDownloader(this)

        // SubscriptionStore takes sessionStore, so sessionStore must be assigned before this line.
        subscriptionStore = SubscriptionStore(this, sessionStore)
        subscriptionStore.connect()

        offlineModeManager.startMonitoring()
        mcpDeviceService = MCPDeviceService(this)

        // Base URL comes from the `api_base_url` resource, falling back to DEFAULT_BASE_URL.
        try {
            AppConfig.baseUrl = getString(R.string.api_base_url).trim().ifBlank { AppConfig.DEFAULT_BASE_URL }
        } catch (e: Exception) {
            AppConfig.baseUrl = AppConfig.DEFAULT_BASE_URL
        }

        // The login is passed as a lambda rather than a value, so telemetry can see login changes
        // made after startup.
        SurfaceTelemetry.initialize(this) { sessionStore.loginForApi }
        // Monitoring has already started, so the reported mode is the offline state at launch.
        SurfaceTelemetry.recordSessionStart(mode = if (offlineModeManager.isOfflineMode.value) "offline" else "online")
        SurfaceTelemetry.start()

        // Resume MCP in the foreground; stop it and flush telemetry in the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                mcpDeviceService.resume()
            }

            override fun onStop(owner: LifecycleOwner) {
                mcpDeviceService.stop()
                SurfaceTelemetry.flush()
            }
        })
    }

    /**
     * A missing resource gives an empty key, which takes the placeholder path.
     */
    private fun initFirebaseIfConfigured() {
        val apiKey = try {
            getString(R.string.google_api_key)
        } catch (_: Exception) {
            ""
        }

        // Only initialize if a non-placeholder key is configured.
        if (apiKey.isNotBlank() && !apiKey.startsWith("local-")) {
            FirebaseApp.initializeApp(this)
            return
        }

        // Otherwise swallow Firebase's invalid-API-key crash and hand anything else
        // to the previous default handler.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // This handler is process-wide and covers every thread, not only Firebase's.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val expectedPlaceholderKey = throwable is IllegalArgumentException &&
                throwable.message?.contains("valid API key", ignoreCase = false) == true
            // Any IllegalArgumentException whose message contains "valid API key" (case-sensitive)
            // off the main thread is dropped without reaching the default handler, so it cannot end
            // the process; on the main thread, whose loop it already ended, it goes on.
            if (expectedPlaceholderKey && thread !== Looper.getMainLooper().thread) return@setDefaultUncaughtExceptionHandler

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable)
            } else {
                // With no previous handler, every other uncaught exception is only logged.
                Log.w("AAAAAI", "Firebase disabled (placeholder config)", throwable)
            }
        }
    }
}
