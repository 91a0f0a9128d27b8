package com.evlelio.aaaai.ui

/**
 * No side effects and no captured values; safe to call repeatedly.
 */
private object MainChatTwoPaneNoOp20 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
