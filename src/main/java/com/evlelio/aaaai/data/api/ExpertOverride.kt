/*
 * Holds an optional provider and model choice; either may stay null.
 */
package com.evlelio.aaaai.data.api

data class ExpertOverride(
    val provider: String? = null,
    val model: String? = null
)
