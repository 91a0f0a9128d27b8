/*
 * Holds system agent settings parsed by Gson; every field is nullable and defaults to null, so
 * missing keys stay null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SystemAgentSettings(
    val enabled: Boolean? = null,
    val llm: String? = null,
    val model: String? = null,
    @SerializedName("confirm_destructive")
    val confirmDestructive: Boolean? = null,
    @SerializedName("dry_run_default")
    val dryRunDefault: Boolean? = null
)
