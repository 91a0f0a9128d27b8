/*
 * Holds card opening fees and the minimum recharge amount, all as optional strings.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the snake_case JSON keys onto these camelCase fields.
 */
data class WalletProgramFee(
    @SerializedName("open_virtual_card_fee") val openVirtualCardFee: String? = null,
    @SerializedName("open_physical_card_fee") val openPhysicalCardFee: String? = null,
    @SerializedName("minimum_recharge_amount") val minimumRechargeAmount: String? = null,
)
