package com.evlelio.aaaai.ui

/**
 * Ignores any string it gets, empty ones included; no state kept.
 */
private object MainChatTwoPaneNoOp18 : (String) -> Unit {

  override fun invoke(it: String) {

    // Default callback; does nothing.

  }

}
