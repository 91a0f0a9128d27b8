/*
 * Wraps one quote with a status, message and code, and any of these may be null.
 */
package com.evlelio.aaaai.data.api

data class SBPQuoteResponse(
    val status: String? = null,
    val quote: SBPQuote? = null,
    val message: String? = null,
    val code: String? = null,
)
