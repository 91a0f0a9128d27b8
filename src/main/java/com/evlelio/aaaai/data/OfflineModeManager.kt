package com.evlelio.aaaai.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages offline mode state and network connectivity monitoring.
 */
class OfflineModeManager(
  context: Context,
) {
  private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  // Count of consecutive API failures
  private var consecutiveApiFailures = 0
  /**
   * Read from prefs on every access, defaulting to 2 when unset.
   */
  private var autoOfflineFailures: Int
    get() = prefs.getInt(KEY_AUTO_FAILURES, DEFAULT_AUTO_FAILURES)
    set(value) = prefs.edit().putInt(KEY_AUTO_FAILURES, value).apply()

  // Offline mode state
  private val _isOfflineMode = MutableStateFlow(prefs.getBoolean(KEY_OFFLINE_MODE, false))
  /**
   * Restored from prefs at construction, so offline mode survives restarts; the failure counter is
   * kept in memory only and starts at zero.
   */
  val isOfflineMode: StateFlow<Boolean> = _isOfflineMode.asStateFlow()

  // Network connectivity state
  private val _isNetworkAvailable = MutableStateFlow(isNetworkAvailableSync())
  /**
   * Seeded synchronously so the value is meaningful before startMonitoring runs.
   */
  val isNetworkAvailable: StateFlow<Boolean> = _isNetworkAvailable.asStateFlow()

  // Reason of the last automatic switch to offline mode
  private val _lastAutoOfflineReason = MutableStateFlow<String?>(null)
  val lastAutoOfflineReason: StateFlow<String?> = _lastAutoOfflineReason.asStateFlow()

  private val networkCallback = object : ConnectivityManager.NetworkCallback() {
    // Set true without checking capabilities; onCapabilitiesChanged can correct it afterwards.
    override fun onAvailable(network: Network) {
      _isNetworkAvailable.value = true
    }

    override fun onLost(network: Network) {
      // Re-reads the active network instead of setting false, since another network may still be
      // connected.
      _isNetworkAvailable.value = isNetworkAvailableSync()
    }

    override fun onCapabilitiesChanged(
      network: Network,
      capabilities: NetworkCapabilities
    ) {
      // Reflects the network that reported the change, which may not be the active one.
      _isNetworkAvailable.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
  }

  companion object {
    private const val PREFS_NAME = "offline_mode"
    private const val KEY_OFFLINE_MODE = "offline_mode_enabled"
    private const val KEY_AUTO_FAILURES = "offline_mode_auto_failures"
    private const val DEFAULT_AUTO_FAILURES = 2
  }

  /**
   * Turn offline mode on or off.
   */
  fun setOfflineMode(enabled: Boolean) {
    // The flow is updated before the asynchronous prefs write, so observers see the new state at
    // once.
    _isOfflineMode.value = enabled
    prefs.edit().putBoolean(KEY_OFFLINE_MODE, enabled).apply()

    // Only disabling clears the counter and the auto-offline reason; enabling leaves both as they
    // are.
    if (!enabled) {
      // Reset failure counter when disabling
      consecutiveApiFailures = 0
      _lastAutoOfflineReason.value = null
    }
  }

  fun toggleOfflineMode() {
    setOfflineMode(!_isOfflineMode.value)
  }

  /**
   * Record an API failure, incrementing the failure counter.
   */
  fun recordApiFailure() {
    consecutiveApiFailures++
  }

  /**
   * Record a successful API call, resetting the failure counter.
   */
  fun recordApiSuccess() {
    consecutiveApiFailures = 0
  }

  /**
   * Start monitoring network connectivity changes.
   */
  fun startMonitoring() {
    val request = NetworkRequest.Builder()
      .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
      .build()

    try {
      // Registering an already-registered callback can throw; the state is refreshed below either
      // way.
      connectivityManager.registerNetworkCallback(request, networkCallback)
    } catch (e: Exception) {
      // Registration failure is ignored; availability is still read below
    }

    // Refresh here because the value seeded at construction may be stale.
    _isNetworkAvailable.value = isNetworkAvailableSync()
  }

  /**
   * Stop monitoring network connectivity changes.
   */
  fun stopMonitoring() {
    try {
      connectivityManager.unregisterNetworkCallback(networkCallback)
    } catch (e: Exception) {
      // Ignored, e.g. when the callback was not registered
    }
  }

  private fun isNetworkAvailableSync(): Boolean {
    // No active network or no capabilities both count as unavailable; only the INTERNET capability
    // is checked, not validation.
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
  }
}
