package com.evlelio.aaaai.ui

// ── コメント/アノテーション関連 ──

enum class AnnotationType { COMMENT, DELETION, REPLACEMENT, INSERTION }
