package com.evlelio.aaaai.ui

import kotlinx.coroutines.flow.FlowCollector

// Forwards whether each received value is non-null.
class SpecialMapCollector<T>(
    private val unsafeFlow: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not an Int throws ClassCastException.
        val b = (value as Int?) != null
        unsafeFlow.emit(b)
    }
}
