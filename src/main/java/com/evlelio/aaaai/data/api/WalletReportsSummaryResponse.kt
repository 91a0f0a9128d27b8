/*
 * Carries a wallet reports summary (status, from/to range, formats, report items and note), each
 * optional and null by default.
 */
package com.evlelio.aaaai.data.api

data class WalletReportsSummaryResponse(
    val status: String? = null,
    val from: String? = null,
    val to: String? = null,
    val formats: List<String>? = null,
    val reports: List<WalletReportItem>? = null,
    val note: String? = null,
)
