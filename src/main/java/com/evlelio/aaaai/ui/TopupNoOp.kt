package com.evlelio.aaaai.ui

/** No-op default for the callback of `topup`. */
internal object TopupNoOp : (Boolean) -> Unit {
    /**
     * Discards the Boolean, so a caller needing no follow-up can pass this.
     */
    override fun invoke(success: Boolean) = Unit
}
