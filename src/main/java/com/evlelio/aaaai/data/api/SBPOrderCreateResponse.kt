/*
 * Order-creation reply holding payload, mapping, and a message or code.
 */
package com.evlelio.aaaai.data.api

data class SBPOrderCreateResponse(
    val status: String? = null,
    val order: SBPOrderPayload? = null,
    val mapping: SBPOrderMapping? = null,
    val message: String? = null,
    val code: String? = null
)
