/*
 * Two zero-argument callbacks that do nothing, one internal and one public.
 */
package com.evlelio.aaaai.ui

internal object NoopAction : () -> Unit {
    override fun invoke() {}
}

object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
