/*
 * Lists the string values used for an event's kind. TelemetryEvent.create substitutes ERROR when
 * the kind it is given is blank.
 */
package com.evlelio.aaaai.data.telemetry

object TelemetryKind {
    const val SESSION_START = "session_start"
    const val SESSION_END = "session_end"
    const val CHAT_TURN = "chat_turn"
    const val AGENT_RUN = "agent_run"
    const val AGENT_STEP = "agent_step"
    const val TOOL_CALL = "tool_call"
    const val COMMAND = "command"
    const val ERROR = "error"
    const val SYNC = "sync"
}
