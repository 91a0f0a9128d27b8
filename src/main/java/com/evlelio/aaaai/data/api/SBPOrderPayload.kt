/*
 * Created-order details, including a QR code as base64 PNG text or a URL; either may be null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SBPOrderPayload(
    val id: String? = null,
    val status: String? = null,
    @SerializedName("fiat_amount") val fiatAmount: String? = null,
    @SerializedName("crypto_amount") val cryptoAmount: String? = null,
    @SerializedName("qr_png_base64") val qrPngBase64: String? = null,
    @SerializedName("qr_url") val qrUrl: String? = null
)
