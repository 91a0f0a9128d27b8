/*
 * Defines the four annotation kinds; their ordinals follow declaration order.
 */
package com.evlelio.aaaai.ui

enum class AnnotationType { COMMENT, DELETION, REPLACEMENT, INSERTION }
