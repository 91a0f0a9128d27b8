package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.offline.LocalVisionService

/** Downscale the image for offline use, falling back to the original bytes. */
internal fun dataToStore(data: ByteArray): ByteArray =
    LocalVisionService.downscaleImageForOffline(data) ?: data
