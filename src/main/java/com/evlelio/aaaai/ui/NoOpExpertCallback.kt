package com.evlelio.aaaai.ui

/** Default no-op completion callback for creating a custom expert. */
internal object NoOpExpertCallback : (Boolean, String?) -> Unit {
    /**
     * The suppression silences the empty-body lint rule; both arguments are discarded.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke(success: Boolean, message: String?) = Unit
}
