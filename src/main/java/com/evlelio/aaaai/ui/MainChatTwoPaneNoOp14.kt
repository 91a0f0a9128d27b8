package com.evlelio.aaaai.ui

/**
 * A required callback slot filled by a shared instance that does nothing.
 */
private object MainChatTwoPaneNoOp14 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
