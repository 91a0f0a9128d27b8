/*
 * Parsed reply that pairs a status with an optional pending mapping and order.
 */
package com.evlelio.aaaai.data.api

data class SBPPendingResponse(
    val status: String? = null,
    val pending: SBPOrderMapping? = null,
    val order: SBPOrderPayload? = null,
)
