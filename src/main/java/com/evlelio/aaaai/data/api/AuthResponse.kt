/*
 * Result of a login-style call: status, optional message and login.
 */
package com.evlelio.aaaai.data.api

data class AuthResponse(
    val status: String,
    val message: String? = null,
    val login: String? = null
)
