package com.evlelio.aaaai.data.offline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Prepares images for on-device use. A null result means "use the original bytes": they are not
 * an image, or already small enough.
 */
object LocalVisionService {
    private const val MAX_SIDE = 1024

    /** Scales the image so its longer side is at most [MAX_SIDE] px and re-encodes it as JPEG. */
    fun downscaleImageForOffline(bytes: ByteArray): ByteArray? {
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= MAX_SIDE) return null
        val scale = MAX_SIDE.toFloat() / longer
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        return ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
    }
}
