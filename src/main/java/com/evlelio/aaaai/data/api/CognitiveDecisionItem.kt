/*
 * Gson-mapped record of one decision; every field is nullable, and metrics values stay untyped as
 * Any.
 */
package com.evlelio.aaaai.data.api

data class CognitiveDecisionItem(
    val timestamp: String? = null,
    val action: String? = null,
    val experts: List<String>? = null,
    val reason: String? = null,
    val outcome: String? = null,
    val metrics: Map<String, Any>? = null
)
