/*
 * Pairs reply text with a video session id that may be null.
 */
package com.evlelio.aaaai.ui

data class LiveSendResult(
    val responseText: String,
    val videoSessionId: Int?
)
