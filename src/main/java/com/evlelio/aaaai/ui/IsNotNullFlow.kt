package com.evlelio.aaaai.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps a flow of nullable ints to a flow telling whether each value is present.
class IsNotNullFlow(
    private val source: Flow<Int?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect re-collects the source and emits one Boolean per value.
        source.collect(IsNotNullCollector(collector))
    }
}
