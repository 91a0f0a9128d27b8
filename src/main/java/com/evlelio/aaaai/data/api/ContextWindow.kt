/*
 * Holds used and limit counts plus an optional model name.
 */
package com.evlelio.aaaai.data.api

data class ContextWindow(
    val used: Int,
    val limit: Int,
    val model: String? = null
)
