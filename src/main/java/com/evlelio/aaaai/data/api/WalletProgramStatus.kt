/*
 * Groups status, cards, fees and deposit details; any part may be null.
 */
package com.evlelio.aaaai.data.api

data class WalletProgramStatus(
    val status: String? = null,
    val cards: List<WalletProgramCard>? = null,
    val fees: WalletProgramFee? = null,
    val deposit: WalletProgramDeposit? = null,
)
