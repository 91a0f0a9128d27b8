/*
 * Wraps the selected-day state as a Date callback that forwards each value to setSelectedDay.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import java.util.Date

internal class SelectedDaySetter(private val selectedDay: MutableState<Date>) : (Date) -> Unit {
    override fun invoke(day: Date) {
        setSelectedDay(selectedDay, day)
    }
}
