/*
 * Keeps one login and password pair in encrypted shared preferences, with keys encrypted
 * deterministically (AES256-SIV) and values with AES256-GCM under a master key built from the
 * context.
 */
package com.evlelio.aaaai.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Securely stores user credentials using EncryptedSharedPreferences (AES256-GCM).
 */
class CredentialStore(context: Context) {

  private val masterKey: MasterKey = MasterKey.Builder(context)
    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
    .build()

  private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
    context,
    PREFS_NAME,
    masterKey,
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
  )

  companion object {
    private const val PREFS_NAME = "aaaai_credentials"
    private const val LOGIN_KEY = "login"
    private const val PASSWORD_KEY = "password"
  }

  /**
   * apply writes asynchronously, and both keys go in one edit so they are saved together.
   */
  fun saveCredentials(login: String, password: String) {
    prefs.edit()
      .putString(LOGIN_KEY, login)
      .putString(PASSWORD_KEY, password)
      .apply()
  }

  /**
   * Returns a pair only when both entries exist and are non-blank, so hasStoredCredentials treats
   * a half-saved or blank pair as absent.
   */
  fun loadCredentials(): Pair<String, String>? {
    val login = prefs.getString(LOGIN_KEY, null) ?: return null
    val password = prefs.getString(PASSWORD_KEY, null) ?: return null
    if (login.isBlank() || password.isBlank()) return null
    return login to password
  }

  fun deleteCredentials() {
    prefs.edit()
      .remove(LOGIN_KEY)
      .remove(PASSWORD_KEY)
      .apply()
  }

  fun hasStoredCredentials(): Boolean {
    return loadCredentials() != null
  }
}
