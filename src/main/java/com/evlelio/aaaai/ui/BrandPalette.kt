package com.evlelio.aaaai.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object BrandPalette {
    val Ink = Color(0xFF0A0A0A)
    val Paper = Color(0xFFF5F5F7)
    val Surface = Color(0xFF141414)
    val SurfaceRaised = Color(0xFF1C1C1E)
    val Mist = Color(0xFF2C2C2E)
    val TextSecondary = Color(0xFF8E8E93)
    val TextTertiary = Color(0xFF636366)
    /**
     * The alpha bytes give translucent white: 0x14 is about 8% and 0x1A about 10%.
     */
    val Divider = Color(0x14FFFFFF)
    val Border = Color(0x1AFFFFFF)
    val Success = Color(0xFF30D158)
    val Danger = Color(0xFFFF453A)
    val Orange = Color(0xFFF5F5F7)
    val CardShape = RoundedCornerShape(16.dp)
    val SmallShape = RoundedCornerShape(14.dp)
    val LargeShape = RoundedCornerShape(26.dp)
    /**
     * The Int argument is a percent of the shorter side, so 50 makes fully round ends at any
     * height.
     */
    val PillShape = RoundedCornerShape(50)
}
