/*
 * Abstracts the string and boolean key-value storage that telemetry uses, so it can be backed by
 * SharedPreferences.
 */
package com.evlelio.aaaai.data.telemetry

interface TelemetryPrefs {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
}
