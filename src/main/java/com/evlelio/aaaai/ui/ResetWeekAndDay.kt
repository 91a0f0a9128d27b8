/*
 * Reset callback that sets the week offset to 0 and the selected day to a new Date holding the
 * current time.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import java.util.Date

internal class ResetWeekAndDay(
    private val weekOffset: MutableState<Int>,
    private val selectedDay: MutableState<Date>
) : () -> Unit {
    override fun invoke() {
        setWeekOffset(weekOffset, 0); setSelectedDay(selectedDay, Date())
    }
}
