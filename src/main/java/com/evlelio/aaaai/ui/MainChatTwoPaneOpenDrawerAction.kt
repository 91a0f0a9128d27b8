/*
 * Forwards each invocation to the stored drawer-opening callback, unchanged.
 */
package com.evlelio.aaaai.ui

private class MainChatTwoPaneOpenDrawerAction(

        private val openDrawer: () -> Unit,

) : () -> Unit {

  override fun invoke() {

    openDrawer()

  }

}
