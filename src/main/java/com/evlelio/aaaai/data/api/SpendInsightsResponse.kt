/*
 * Response wrapping SpendMetrics and a SpendInsight alongside budget; all fields default to null.
 */
package com.evlelio.aaaai.data.api

data class SpendInsightsResponse(
    val status: String? = null,
    val scope: String? = null,
    val lang: String? = null,
    val budget: Double? = null,
    val metrics: SpendMetrics? = null,
    val insight: SpendInsight? = null,
)
