/*
 * Keeps the user's session by persisting the login name in private shared preferences, mirroring
 * it into state flows for observers and handing saved passwords to CredentialStore. Each network
 * sign-in path waits for browser cookies to clear, resets the error, calls the API, and on failure
 * both publishes and throws the message. On success it stores the server's login, falling back to
 * the one supplied, and sets isAuthenticated. continueOffline and signOut change the same state
 * without any request.
 */
package com.evlelio.aaaai.data

import android.content.Context
import android.content.SharedPreferences
import com.evlelio.aaaai.data.api.ApiClient
import com.evlelio.aaaai.data.api.BrowserSessionCookies
import com.evlelio.aaaai.data.api.parseErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionStore(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("session", Context.MODE_PRIVATE)

    private val loginKey = "user_login"
    private val requireBiometricKey = "require_biometric_on_launch"
    private val credentialStore = CredentialStore(context)

    /**
     * Both flows start from the stored login, so a login saved in an earlier run counts as signed
     * in at construction; a stored empty string counts here too, although loginForApi drops it.
     */
    private val _isAuthenticated = MutableStateFlow(prefs.getString(loginKey, null) != null)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    private val _login = MutableStateFlow(prefs.getString(loginKey, null).orEmpty())
    val login: StateFlow<String> = _login.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    var requireBiometricOnLaunch: Boolean
        get() = prefs.getBoolean(requireBiometricKey, false)
        set(value) {
            prefs.edit().putBoolean(requireBiometricKey, value).apply()
        }

    /**
     * Blank stored values become null.
     */
    val loginForApi: String?
        get() = prefs.getString(loginKey, null)?.takeIf { it.isNotBlank() }

    fun hasStoredCredentials(): Boolean = credentialStore.hasStoredCredentials()

    suspend fun signIn(login: String, password: String) {
        BrowserSessionCookies.awaitClear()
        _errorMessage.value = null
        val response = api().service.login(
            mapOf(
                "login" to login,
                "password" to password,
            ),
        )
        val body = response.body()
        // A failure is either a non-2xx code or a body whose status is missing or not "success".
        // The message comes from the body's message, then the parsed error body, then a text with
        // the code, for example "Login failed (401)".
        if (!response.isSuccessful || body?.status != "success") {
            val message = body?.message
                ?: response.errorBody()?.string()?.let { parseErrorMessage(it) }
                ?: "Login failed (${response.code()})"
            _errorMessage.value = message
            throw ApiException(message)
        }

        // A null body already failed the status check above, so body is non-null here.
        val resolvedLogin = body.login ?: login
        prefs.edit().putString(loginKey, resolvedLogin).apply()
        _login.value = resolvedLogin
        _isAuthenticated.value = true
    }

    fun saveCredentialsAfterLogin(login: String, password: String) {
        credentialStore.saveCredentials(login, password)
    }

    fun loadCredentials(): Pair<String, String>? = credentialStore.loadCredentials()

    suspend fun register(login: String, password: String) {
        BrowserSessionCookies.awaitClear()
        _errorMessage.value = null
        val response = api().service.register(
            mapOf(
                "login" to login,
                "password" to password,
            ),
        )
        val body = response.body()
        if (!response.isSuccessful || body?.status != "success") {
            val message = body?.message
                ?: response.errorBody()?.string()?.let { parseErrorMessage(it) }
                ?: "Registration failed (${response.code()})"
            _errorMessage.value = message
            throw ApiException(message)
        }

        val resolvedLogin = body.login ?: login
        prefs.edit().putString(loginKey, resolvedLogin).apply()
        _login.value = resolvedLogin
        _isAuthenticated.value = true
    }

    suspend fun signInWithGoogle(idToken: String) {
        BrowserSessionCookies.awaitClear()
        _errorMessage.value = null
        val response = api().service.loginWithGoogle(mapOf("id_token" to idToken))
        val body = response.body()
        if (!response.isSuccessful || body?.status != "success") {
            val message = body?.message
                ?: response.errorBody()?.string()?.let { parseErrorMessage(it) }
                ?: "Google sign-in failed (${response.code()})"
            _errorMessage.value = message
            throw ApiException(message)
        }
        // If the server returns no login, the literal "google" is stored and published.
        prefs.edit().putString(loginKey, body.login ?: "google").apply()
        _login.value = body.login ?: "google"
        _isAuthenticated.value = true
    }

    fun continueOffline() {
        // This fixed placeholder is also what loginForApi returns for any later request.
        prefs.edit().putString(loginKey, "offline@local").apply()
        _login.value = "offline@local"
        _isAuthenticated.value = true
        _errorMessage.value = null
    }

    fun signOut() {
        // Unlike the sign-in paths, which call awaitClear before their requests, this clear is not
        // awaited; signOut also deletes saved credentials.
        BrowserSessionCookies.clear()
        prefs.edit().remove(loginKey).apply()
        credentialStore.deleteCredentials()
        _login.value = ""
        _isAuthenticated.value = false
        _errorMessage.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun setErrorMessage(message: String?) {
        _errorMessage.value = message
    }

    /**
     * A new client is built on every call, and it gets a lambda rather than a value, so the stored
     * login is read each time the lambda runs.
     */
    private fun api() = ApiClient(AppConfig.baseUrl) { loginForApi }
}
