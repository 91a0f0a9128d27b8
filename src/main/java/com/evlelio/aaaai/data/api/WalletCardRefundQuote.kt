/*
 * Gson-mapped refund quote holding one nullable refund amount kept as text.
 */
package com.evlelio.aaaai.data.api

data class WalletCardRefundQuote(
    val refund: String? = null,
)
