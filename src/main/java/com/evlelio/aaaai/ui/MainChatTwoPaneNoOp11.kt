package com.evlelio.aaaai.ui

/**
 * Zero-argument default; holds no state, so sharing one instance is harmless.
 */
private object MainChatTwoPaneNoOp11 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
