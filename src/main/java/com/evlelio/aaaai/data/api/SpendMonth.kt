/*
 * One entry of SpendMetrics.months: key, label and total, all nullable.
 */
package com.evlelio.aaaai.data.api

data class SpendMonth(
    val key: String? = null,
    val label: String? = null,
    val total: Double? = null,
)
