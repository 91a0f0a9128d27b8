/*
 * Shared UI colors and corner shapes, kept in one singleton object so every screen reads identical
 * values.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object BrandPalette {
    val ink = Color(0xFF0A0A0A)
    val paper = Color(0xFFF5F5F7)
    val surface = Color(0xFF141414)
    val surfaceRaised = Color(0xFF1C1C1E)
    val mist = Color(0xFF2C2C2E)
    val textSecondary = Color(0xFF8E8E93)
    val textTertiary = Color(0xFF636366)
    /**
     * Colors are ARGB, so the 0x14 alpha leaves this white about 8% opaque over whatever lies
     * beneath.
     */
    val divider = Color(0x14FFFFFF)
    val border = Color(0x1AFFFFFF)
    val success = Color(0xFF30D158)
    val danger = Color(0xFFFF453A)
    val accent = Color(0xFFF5F5F7)
    val cardShape = RoundedCornerShape(16.dp)
    val smallShape = RoundedCornerShape(14.dp)
    val largeShape = RoundedCornerShape(26.dp)
    /**
     * An Int argument is a percentage, so 50 rounds each corner by half the shorter side, giving
     * capsule ends.
     */
    val PillShape = RoundedCornerShape(50)
}
