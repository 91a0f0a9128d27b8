/*
 * Holds memory counts and a dimension; each field is nullable and defaults to null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class MemoryStats(
    @SerializedName("coding_solutions") val codingSolutions: Int? = null,
    val dimension: Int? = null,
    @SerializedName("recent_count") val recentCount: Int? = null,
    @SerializedName("total_memories") val totalMemories: Int? = null
)
