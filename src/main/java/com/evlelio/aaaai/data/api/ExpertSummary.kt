/*
 * Names an expert with its provider and model, each nullable.
 */
package com.evlelio.aaaai.data.api

data class ExpertSummary(
    val expert: String? = null,
    val provider: String? = null,
    val model: String? = null
)
