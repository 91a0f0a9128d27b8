/*
 * Wraps the week-offset state as an Int callback that forwards each offset to setWeekOffset.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class WeekOffsetSetter(private val weekOffset: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        setWeekOffset(weekOffset, offset)
    }
}
