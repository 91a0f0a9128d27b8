/*
 * Holds the theme in the appearance preferences and in a StateFlow for observers. setAppearance
 * updates both, and isDark reads the flow.
 */
package com.evlelio.aaaai.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Light / dark appearance preference. */
class AppearanceStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
    private val key = "theme"

    /**
     * Starts as dark when nothing is stored, and a stored value is used as it is.
     */
    private val _appearance = MutableStateFlow(prefs.getString(key, "dark") ?: "dark")

    val appearance: StateFlow<String> = _appearance.asStateFlow()

    fun setAppearance(value: String) {
        // Anything other than exactly light, such as Light, becomes dark.
        val normalized = if (value == "light") "light" else "dark"
        prefs.edit().putString(key, normalized).apply()
        _appearance.value = normalized
    }

    fun isDark(): Boolean = _appearance.value == "dark"
}
