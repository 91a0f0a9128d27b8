package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry

/** Updates the telemetry switch state and forwards it to SurfaceTelemetry. */
internal class TelemetryToggleAction(
    private val telemetryEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // The switch state and SurfaceTelemetry.setEnabled always receive the same value, so they
        // never disagree.
        telemetryEnabled.value = enabled
        SurfaceTelemetry.setEnabled(enabled)
    }
}
