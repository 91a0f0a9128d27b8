/*
 * Text insight carried in SpendInsightsResponse.insight; every field defaults to null when absent.
 */
package com.evlelio.aaaai.data.api

data class SpendInsight(
    val headline: String? = null,
    val summary: String? = null,
    val usual: List<String>? = null,
    val expensive: List<String>? = null,
    val suggestions: List<String>? = null,
    val recommendations: List<SpendRecommendation>? = null,
    val source: String? = null,
)
