/*
 * Takes a success flag and does nothing with it.
 */
package com.evlelio.aaaai.ui

internal object SwapTrxNoOp : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = Unit
}
