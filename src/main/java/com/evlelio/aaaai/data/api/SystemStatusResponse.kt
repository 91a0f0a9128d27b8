/*
 * Reports overall system status from JSON, with world_summary mapped to worldSummary and memory
 * parsed as nested MemoryStats.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SystemStatusResponse(
    val status: String? = null,
    val message: String? = null,
    val initialized: Boolean? = null,
    @SerializedName("world_summary")
    val worldSummary: String? = null,
    val memory: MemoryStats? = null
)
