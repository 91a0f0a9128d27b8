/*
 * Wraps an optional swap order with a status string, both null by default.
 */
package com.evlelio.aaaai.data.api

data class WalletSwapResponse(
    val status: String? = null,
    val swap: WalletSwapOrder? = null,
)
