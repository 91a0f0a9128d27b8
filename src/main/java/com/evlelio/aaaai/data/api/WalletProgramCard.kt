/*
 * Holds one card's id, last4, masked text, status, frozen flag, string balance and kind, all
 * nullable.
 */
package com.evlelio.aaaai.data.api

data class WalletProgramCard(
    val id:      String? = null,
    val last4:   String? = null,
    val masked:  String? = null,
    val status:  String? = null,
    val frozen:  Boolean? = null,
    val balance: String? = null,
    val kind:    String? = null,
)
