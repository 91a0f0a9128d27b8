/*
 * Builds the callback for a voice setting change. A false result shows a short localized
 * "unavailable" toast, and a true result does nothing.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.widget.Toast

internal fun GeneralSettingsContentVoiceToggleResult(
    context: Context,
    uiLang: String,
): (Boolean) -> Unit {
    return { updated ->
        if (!updated) {
            Toast.makeText(
                context,
                L10n.t("voice_error_unavailable", uiLang),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
