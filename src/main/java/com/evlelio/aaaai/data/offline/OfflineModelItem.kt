package com.evlelio.aaaai.data.offline

/** 離線模型列表項目 */
data class OfflineModelItem(
    val id: String,
    val displayName: String
)
