package com.evlelio.aaaai.data.offline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/** Prepares images for use on the device, where there is no server to take full-size photos. */
object LocalVisionService {
    private const val MAX_SIDE = 1024

    /**
     * A JPEG whose longer side is at most 1024 px; null when the bytes are no image or already
     * small enough, so the caller keeps the original.
     */
    fun downscaleImageForOffline(bytes: ByteArray): ByteArray? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        if (longer <= MAX_SIDE) return null
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val scale = MAX_SIDE.toFloat() / longer
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
    }
}
