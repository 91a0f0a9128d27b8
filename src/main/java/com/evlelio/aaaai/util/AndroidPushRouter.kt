/*
 * Keeps the last non-blank push_route extra from an Intent as observable state until consume reads
 * and clears it.
 */
package com.evlelio.aaaai.util

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object AndroidPushRouter {
    private val _route = MutableStateFlow<String?>(null)
    val route = _route.asStateFlow()

    fun handle(intent: Intent?) {
        val value = intent?.getStringExtra("push_route")?.trim().orEmpty()
        // A missing or blank extra leaves any pending route untouched.
        if (value.isNotEmpty()) _route.value = value
    }

    fun consume(): String? = _route.value.also { _route.value = null }
}
