package com.evlelio.aaaai.ui

/**
 * Shared empty action for parameters that need a click handler but no behaviour.
 */
object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
