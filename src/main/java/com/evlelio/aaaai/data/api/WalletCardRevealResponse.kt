/*
 * Gson envelope: a status string plus a nullable WalletCardReveal payload.
 */
package com.evlelio.aaaai.data.api

data class WalletCardRevealResponse(
    val status: String? = null,
    val reveal: WalletCardReveal? = null,
)
