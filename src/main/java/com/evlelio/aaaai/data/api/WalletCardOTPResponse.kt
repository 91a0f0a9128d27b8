/*
 * Wraps an optional one-time code with status, message and hint strings.
 */
package com.evlelio.aaaai.data.api

data class WalletCardOTPResponse(
    val status: String? = null,
    val otp: WalletCardOTP? = null,
    val message: String? = null,
    val hint: String? = null,
)
