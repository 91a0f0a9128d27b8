/*
 * Holds a platform-settings reply: a status plus optional settings or message.
 */
package com.evlelio.aaaai.data.api

data class PlatformSettingsResponse(
    val status: String,
    val settings: PlatformSettings? = null,
    val message: String? = null
)
