package com.evlelio.aaaai.ui

/**
 * Holds no fields, so this single object can be reused freely.
 */
private object MainChatTwoPaneNoOp15 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
