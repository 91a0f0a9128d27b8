/*
 * Carries the price quote for issuing a card, with amounts kept as strings and snake_case keys
 * mapped through SerializedName.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardIssueQuote(
    @SerializedName("issue_total")
    val issueTotal: String? = null,
    @SerializedName("issue_fee")
    val issueFee: String? = null,
    @SerializedName("min_opening_balance")
    val minOpeningBalance: String? = null,
    val total: String? = null,
    val ccy: String? = null,
)
