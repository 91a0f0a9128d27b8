/*
 * Holds deposit address, network and currency, each optional and null by default.
 */
package com.evlelio.aaaai.data.api

data class WalletProgramDeposit(
    val address: String? = null,
    val network: String? = null,
    val currency: String? = null,
)
