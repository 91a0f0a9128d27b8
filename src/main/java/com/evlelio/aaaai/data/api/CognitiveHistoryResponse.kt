/*
 * Response pairing a status string with a nullable list of decision items.
 */
package com.evlelio.aaaai.data.api

data class CognitiveHistoryResponse(
    val status: String? = null,
    val decisions: List<CognitiveDecisionItem>? = null
)
