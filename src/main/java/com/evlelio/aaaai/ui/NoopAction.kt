package com.evlelio.aaaai.ui

/**
 * Shared callback that does nothing when invoked.
 */
internal object NoopAction : () -> Unit {
    override fun invoke() {}
}
