package com.evlelio.aaaai.ui

/**
 * Default for a zero-argument callback; calling it has no effect.
 */
private object MainChatTwoPaneNoOp17 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
