package com.evlelio.aaaai.ui

import kotlinx.coroutines.flow.FlowCollector

// Forwards whether each received value is non-null.
class IsNotNullCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not an Int throws ClassCastException.
        downstream.emit((value as Int?) != null)
    }
}
