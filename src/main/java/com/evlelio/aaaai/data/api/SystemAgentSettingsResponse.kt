/*
 * Wraps a settings reply, where only status is declared non-null.
 */
package com.evlelio.aaaai.data.api

data class SystemAgentSettingsResponse(
    val status: String,
    val settings: SystemAgentSettings? = null,
    val message: String? = null
)
