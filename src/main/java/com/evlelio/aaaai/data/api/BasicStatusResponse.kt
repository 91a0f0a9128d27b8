package com.evlelio.aaaai.data.api

/** Status with an optional message. */
data class BasicStatusResponse(val status: String, val message: String? = null)
