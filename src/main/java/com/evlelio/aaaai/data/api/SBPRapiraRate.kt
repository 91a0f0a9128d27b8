/*
 * Holds a single rate as an unparsed string that may be null.
 */
package com.evlelio.aaaai.data.api

data class SBPRapiraRate(
    val rate: String? = null,
)
