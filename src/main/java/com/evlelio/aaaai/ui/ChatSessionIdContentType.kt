/*
 * Function object that returns the given chat session's id as an Int.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

internal object ChatSessionIdContentType : (ChatSession) -> Int {
    override fun invoke(
        session: ChatSession
    ) = session.id
}
