/*
 * Status reply that bundles KYC, rate and rapira rate objects with a phone and a commission value.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * The commission is the only numeric field; every other field is a string or a nested object, and
 * all may be null.
 */
data class SBPStatusResponse(
    val status: String? = null,
    val kyc: SBPKYC? = null,
    val rate: SBPRate? = null,
    @SerializedName("rapira_rate") val rapiraRate: SBPRapiraRate? = null,
    @SerializedName("sbp_commission_bps") val sbpCommissionBps: Int? = null,
    val phone: String? = null,
)
