/*
 * A shared (Int) -> Unit callback that ignores its argument entirely.
 */
package com.evlelio.aaaai.ui

private object ChatListContentNoOp : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
