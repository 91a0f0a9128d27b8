/*
 * One entry of SpendInsight.recommendations; its three text fields default to null.
 */
package com.evlelio.aaaai.data.api

data class SpendRecommendation(
    val action: String? = null,
    val saving: String? = null,
    val difficulty: String? = null,
)
