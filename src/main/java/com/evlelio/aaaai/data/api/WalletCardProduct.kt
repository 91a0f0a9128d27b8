/*
 * Gson-mapped card product entry; properties default to null when their JSON keys are absent, and
 * money fields stay as strings.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class WalletCardProduct(
    val code: String? = null,
    @SerializedName("issue_total") val issueTotal: String? = null,
    @SerializedName("issue_fee") val issueFee: String? = null,
    @SerializedName("min_opening_balance") val minOpeningBalance: String? = null,
    val ccy: String? = null,
    @SerializedName("card_brand") val cardBrand: String? = null,
    @SerializedName("card_nature") val cardNature: String? = null,
    @SerializedName("card_bin") val cardBin: String? = null,
)
