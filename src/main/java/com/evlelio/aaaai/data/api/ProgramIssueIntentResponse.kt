/*
 * Carries a program-issue reply, which may hold an SBP order, an intent, a message and a code.
 */
package com.evlelio.aaaai.data.api

data class ProgramIssueIntentResponse(
    val status: String? = null,
    val order: SBPOrderPayload? = null,
    val intent: WalletProgramIntent? = null,
    val message: String? = null,
    val code: String? = null
)
