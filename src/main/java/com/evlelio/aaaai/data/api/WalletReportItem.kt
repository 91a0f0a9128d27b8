/*
 * Describes one stored report: its id, kind, covered period, size, creation time and SHA-256 hash.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Period and creation times stay unparsed strings, and a key missing from the JSON leaves its
 * field null.
 */
data class WalletReportItem(
    @SerializedName("doc_id") val docId: String? = null,
    val kind: String? = null,
    @SerializedName("period_start") val periodStart: String? = null,
    @SerializedName("period_end") val periodEnd: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val sha256: String? = null,
)
