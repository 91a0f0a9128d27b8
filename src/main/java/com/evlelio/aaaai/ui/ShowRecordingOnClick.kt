/*
 * Click callback that passes true for the recording flag to setShowRecording.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ShowRecordingOnClick(private val showRecording: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowRecording(showRecording, true)
    }
}
