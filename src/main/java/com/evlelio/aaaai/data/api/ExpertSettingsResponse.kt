/*
 * Wraps a required status string with settings that may be absent.
 */
package com.evlelio.aaaai.data.api

data class ExpertSettingsResponse(
    val status: String,
    val settings: ExpertModelSettings? = null
)
