/*
 * Reports an issue intent's status, with the intent, a card and an optional message.
 */
package com.evlelio.aaaai.data.api

data class ProgramIssueIntentStatusResponse(
    val status: String? = null,
    val intent: WalletProgramIntent? = null,
    val card: WalletProgramCard? = null,
    val message: String? = null
)
