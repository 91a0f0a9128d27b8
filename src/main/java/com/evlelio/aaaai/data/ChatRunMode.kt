/*
 * Defines the three run modes a chat can use, each with the string exchanged with the API, plus a
 * localized label, hint and suggested prompts. Every localized text checks only for "ru"; any
 * other language code gets English.
 */
package com.evlelio.aaaai.data

enum class ChatRunMode(val apiValue: String) {
  CHAT("chat"),
  AGENT_TASK("agent_task"),
  AGENT_TEAM("agent_team");

  fun label(lang: String): String = when (this) {
    CHAT -> if (lang == "ru") "Чат" else "Chat"
    AGENT_TASK -> if (lang == "ru") "Агент" else "Agent"
    AGENT_TEAM -> if (lang == "ru") "Команда" else "Agent Teams"
  }

  fun hint(lang: String): String = when (this) {
    CHAT -> if (lang == "ru") "Чат с экспертами" else "Chat with your experts"
    AGENT_TASK -> if (lang == "ru") "Один агент с локальными инструментами" else "One agent with local tools"
    AGENT_TEAM -> if (lang == "ru") "Планировщик, исполнитель, ревьюер" else "Planner, executor, reviewer"
  }

  /**
   * Each pair is prompt text to a caption; the prompt text stays English in every language, and
   * only the caption is translated.
   */
  fun prompts(lang: String): List<Pair<String, String>> = when (this) {
    CHAT -> listOf(
      "Plan my week" to (if (lang == "ru") "Планирование" else "Planning expert"),
      "Review this code snippet" to (if (lang == "ru") "Код" else "Coding expert"),
      "What's in this photo?" to (if (lang == "ru") "Зрение" else "Vision expert"),
    )

    AGENT_TASK -> listOf(
      "Plan a local agent task" to (if (lang == "ru") "Агент планирует и действует" else "Agent plans and acts"),
      "Inspect this workspace" to (if (lang == "ru") "Агент только для чтения" else "Read-only agent"),
      "Create a file and verify it" to (if (lang == "ru") "Инструменты агента" else "Native agent tools"),
    )

    AGENT_TEAM -> listOf(
      "Run a multi-expert review" to (if (lang == "ru") "Планирование + критика" else "Planning + critique"),
      "Debate a decision" to (if (lang == "ru") "Планировщик, исполнитель, ревьюер" else "Planner, executor, reviewer"),
      "Plan, build, and verify" to (if (lang == "ru") "Командный процесс" else "Agent team workflow"),
    )
  }

  companion object {
    /**
     * Trims and lowercases before matching, so " Agent_Task " maps to AGENT_TASK; null, empty,
     * "chat" or any unknown value falls back to CHAT rather than throwing.
     */
    fun fromApi(value: String?): ChatRunMode = when (value?.trim()?.lowercase()) {
      AGENT_TASK.apiValue -> AGENT_TASK
      AGENT_TEAM.apiValue -> AGENT_TEAM
      else -> CHAT
    }
  }
}
