/*
 * Groups a SpendSummary with per-month and per-category lists; all fields default to null.
 */
package com.evlelio.aaaai.data.api

data class SpendMetrics(
    val scope: String? = null,
    val currency: String? = null,
    val summary: SpendSummary? = null,
    val months: List<SpendMonth>? = null,
    val categories: List<SpendCategory>? = null,
)
