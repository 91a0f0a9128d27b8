/*
 * Builds the avatar upload's completion callback. It clears the loading flag on every outcome,
 * success or failure, and shows a short toast only on failure.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun AvatarUploadResult(
    context: Context,
    uiLang: String,
    isAvatarLoadingState: MutableState<Boolean>,
): (Boolean, String?) -> Unit {
    return { ok, error ->
        isAvatarLoadingState.value = false
        if (!ok) {
            // Without an error text, the voice-unavailable string is shown instead.
            Toast.makeText(
                context,
                error ?: L10n.t("voice_error_unavailable", uiLang),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
