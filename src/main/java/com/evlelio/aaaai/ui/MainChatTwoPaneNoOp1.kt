package com.evlelio.aaaai.ui

/**
 * Stateless object, so one shared instance serves every use as default.
 */
private object MainChatTwoPaneNoOp1 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
