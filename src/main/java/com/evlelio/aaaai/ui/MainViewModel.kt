package com.evlelio.aaaai.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.evlelio.aaaai.AAAAIApplication
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's screen state. The stores are AAAAIApplication's; the API client sends the session's
 * current login with every call.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application as AAAAIApplication
    val sessionStore: SessionStore = app.sessionStore
    internal val offlineManager = app.offlineModeManager
    internal val subscriptionStore = app.subscriptionStore
    internal val api = ApiClient(AppConfig.baseUrl, LoginForApiProvider(this))

    private val prefs = application.getSharedPreferences("ui", Context.MODE_PRIVATE)

    internal val _uiLang = MutableStateFlow(prefs.getString(KEY_UI_LANG, null) ?: "en")
    /** Screens may also write it directly for an immediate switch. */
    val uiLang: MutableStateFlow<String> get() = _uiLang

    val login: StateFlow<String> = sessionStore.login

    internal val _error = MutableStateFlow<String?>(null)

    fun setUiLang(lang: String) {
        _uiLang.value = lang
        prefs.edit().putString(KEY_UI_LANG, lang).apply()
    }

    fun clearError() {
        _error.value = null
        sessionStore.clearError()
    }

    /** Runs after every sign-in: access depends on the signed-in login. */
    fun boot() {
        subscriptionStore.refresh()
    }

    fun signOut() {
        sessionStore.signOut()
        subscriptionStore.refresh()
    }

    private companion object {
        const val KEY_UI_LANG = "ui_lang"
    }
}
