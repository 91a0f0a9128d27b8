/*
 * One spending category: a name with a total, count and pct, all nullable.
 */
package com.evlelio.aaaai.data.api

data class SpendCategory(
    val name: String? = null,
    val total: Double? = null,
    val count: Int? = null,
    val pct: Double? = null,
)
