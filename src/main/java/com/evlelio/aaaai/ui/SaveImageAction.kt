/*
 * Writes raw image bytes as a new PNG entry in the shared image collection and shows a short toast
 * with the outcome. Any exception from insert, stream opening or writing shows the failure toast
 * instead.
 */
package com.evlelio.aaaai.ui

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore

internal class SaveImageAction(
    private val context: Context,
    private val imageData: ByteArray
) : () -> Unit {
    override fun invoke() {
        try {
            val values = ContentValues().apply {
                // The file name carries the current time in milliseconds, so repeated saves get
                // different names.
                put(MediaStore.Images.Media.DISPLAY_NAME, "AAAAI_${System.currentTimeMillis()}.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Android Q, so older versions skip the subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/AAAAI")
                }
            }
            // No row or no stream to write to is a failure too.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            context.contentResolver.openOutputStream(uri)!!.use { it.write(imageData) }
            // Both toast messages are looked up in "en", whatever the UI language is.
            android.widget.Toast.makeText(context, L10n.t("saved_to_photos", "en"), android.widget.Toast.LENGTH_SHORT).show()
        } catch (_: Exception) {
            android.widget.Toast.makeText(context, L10n.t("save_failed", "en"), android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
