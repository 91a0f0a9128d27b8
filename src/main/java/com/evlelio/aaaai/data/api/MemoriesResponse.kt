/*
 * Pairs a status string with an optional list of memory items.
 */
package com.evlelio.aaaai.data.api

data class MemoriesResponse(
    val status: String,
    val memories: List<MemoryItem>? = null
)
