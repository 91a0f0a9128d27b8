/*
 * Response envelope: status string, optional verification details and message.
 */
package com.evlelio.aaaai.data.api

data class SBPKYCResponse(
    val status: String? = null,
    val kyc: SBPKYC? = null,
    val message: String? = null
)
