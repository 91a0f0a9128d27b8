/*
 * Summary figures held by SpendMetrics; every field defaults to null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SpendSummary(
    val total: Double? = null,
    val count: Int? = null,
    val average: Double? = null,
    val largest: Double? = null,
    @SerializedName("biggest_month") val biggestMonth: String? = null,
    @SerializedName("biggest_month_total") val biggestMonthTotal: Double? = null,
)
