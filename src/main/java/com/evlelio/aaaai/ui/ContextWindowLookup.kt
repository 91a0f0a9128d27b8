package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ContextWindow

/** Look up the known context window for a model id. */
internal fun lookupContextWindow(
    modelId: Int?,
    contextWindows: Map<Int, ContextWindow>,
): ContextWindow? = modelId?.let { contextWindows[it] }
