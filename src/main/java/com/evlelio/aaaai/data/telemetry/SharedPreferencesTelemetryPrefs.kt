/*
 * Implements TelemetryPrefs over an Android SharedPreferences instance. String reads return null
 * when the key is absent, boolean reads fall back to the caller's default, and each write commits
 * one key in its own edit.
 */
package com.evlelio.aaaai.data.telemetry

import android.content.SharedPreferences

class SharedPreferencesTelemetryPrefs(
    private val prefs: SharedPreferences,
) : TelemetryPrefs {
    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(key: String, value: String) {
        // apply() updates the in-memory map at once and writes to disk asynchronously, so an
        // immediate read sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
