/*
 * Function object that returns a chat session's id, with one value per session id.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatSession

internal object ChatSessionIdKey : (ChatSession) -> Int {
    override fun invoke(
        session: ChatSession
    ) = session.id
}
