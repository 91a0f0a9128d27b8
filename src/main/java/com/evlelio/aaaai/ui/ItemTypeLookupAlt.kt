/*
 * Index-based content type lookup that applies contentType to items[index]; an index outside the
 * list throws.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

internal class ItemTypeLookupAlt(
    private val contentType: (ChatSession) -> Any?,
    private val items: List<ChatSession>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ) = contentType(items[index])
}
