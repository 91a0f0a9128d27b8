package com.evlelio.aaaai.ui

// ── コメント/アノテーション関連 ──

internal enum class AnnotationType { COMMENT, DELETION, REPLACEMENT, INSERTION }
