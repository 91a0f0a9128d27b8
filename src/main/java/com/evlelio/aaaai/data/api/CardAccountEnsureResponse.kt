/*
 * Card-account ensure reply; all three fields default to null when absent.
 */
package com.evlelio.aaaai.data.api

data class CardAccountEnsureResponse(
    val status: String? = null,
    val address: String? = null,
    val message: String? = null
)
