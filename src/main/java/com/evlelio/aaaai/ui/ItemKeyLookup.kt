/*
 * Turns a per-session key function into an index-based one by reading items at that index.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

internal class ItemKeyLookup(
    private val key: (ChatSession) -> Any,
    private val items: List<ChatSession>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ) = key(items[index])
}
