/*
 * Answers a chat prompt on the device with fixed replies. The trimmed, lowercased prompt is
 * checked against keyword groups in a set order, and the first group that matches picks the reply;
 * if none match, a generic reply is used. A language of "ru" chooses Russian text and any other
 * value chooses English. The object keeps no state between calls.
 */
package com.evlelio.aaaai.data.offline

/**
 * Simple local model service that generates replies without network access.
 */
object LocalModelService {

    /**
     * trimIndent removes the blank first and last lines that the raw string literal leaves around
     * the text.
     */
    private val SYSTEM_PROMPT = """
You are an intelligent offline assistant running locally on the user's device.
Answer the user's questions directly and helpfully. Do not explain your runtime unless explicitly asked.
You can reason, compare, recommend, and explain using general knowledge.
You do not have internet access and must not claim to browse or fetch live data.
If a question requires real-time information (e.g. current prices, today's news), say so briefly and continue with best general advice.
""".trimIndent()

    /**
     * Generate a response based on the user prompt and conversation history.
     * In offline mode: non-empty, sensible offline replies that mention [modelDisplayName] where relevant.
     */
    suspend fun generate(
        prompt: String,
        conversationHistory: List<Pair<String, String>>,
        language: String,
        modelDisplayName: String = MODEL_DISPLAY_NAME_DEFAULT
    ): String {
        // The lowercased form is used only for matching; the default reply gets the trimmed prompt
        // in its original case, and only that prompt's length matters there.
        val normalized = prompt.trim().lowercase()
        // Only the exact code "ru" picks Russian; "RU" or "ru-RU" get English.
        val isRu = language == "ru"
        // A blank name such as "  " falls back to the default, so a name always appears in the
        // reply text.
        val modelName = modelDisplayName.ifBlank { MODEL_DISPLAY_NAME_DEFAULT }

        // Empty or whitespace-only
        if (normalized.isEmpty()) {
            // Also covers whitespace-only input, since "   " trims to an empty string.
            return if (isRu) "Напишите ваш вопрос." else "Please type your question."
        }

        // Identity / who are you
        if (normalized.contains("who are you") || normalized.contains("what are you") || normalized.contains("who you are") ||
            normalized.contains("кто ты") || normalized.contains("кто вы") || normalized.contains("что ты")) {
            // These are substring matches anywhere in the prompt. Because this group runs first,
            // "что ты умеешь" gets the identity reply rather than the capabilities one, and "who
            // are you, which model?" never reaches the model check.
            return if (isRu)
                "Я офлайн-ассистент AAAAI на модели $modelName на вашем устройстве. Отвечаю из общих знаний, без доступа в интернет."
            else "I'm AAAAI's offline assistant, running $modelName on your device. I answer from general knowledge — no internet access."
        }

        // Which model / what model
        if (normalized.contains("which model") || normalized.contains("what model") || normalized.contains("какая модель") || normalized.contains("какую модель")) {
            // Runs before the greeting and thanks checks, so "thanks, what model is this" gets the
            // model reply.
            return if (isRu)
                "Сейчас используется модель $modelName в офлайн-режиме на этом устройстве."
            else "I'm running $modelName locally on this device in offline mode."
        }

        // Greeting
        if (normalized == "hello" || normalized == "hi" || normalized == "hey" || normalized == "привет" || normalized == "здравствуй" || normalized == "здравствуйте" || normalized.startsWith("hello ") || normalized.startsWith("hi ")) {
            // Greetings need an exact match or the prefix "hello " or "hi ". "hi there" matches,
            // but "hi!" and "привет!" do not, because of the punctuation. "history" is not caught,
            // because the prefix includes the space.
            return if (isRu) "Привет! Чем могу помочь?" else "Hello! How can I help?"
        }

        // Thank you
        if (normalized.contains("thank") || normalized.contains("thanks") || normalized.contains("спасибо") || normalized.contains("благодар")) {
            // "thanks" already contains "thank", and the stem "благодар" covers its inflected
            // Russian forms.
            return if (isRu) "Пожалуйста!" else "You're welcome!"
        }

        // What can you do
        if (normalized.contains("what can you do") || normalized.contains("what can you") || normalized.contains("help me") ||
            normalized.contains("что умеешь") || normalized.contains("чем можешь")) {
            // "help me" matches anywhere, so "help me write an email" gets this capabilities reply
            // and not the default one.
            return if (isRu)
                "Работаю локально на устройстве. Могу рассуждать, сравнивать, рекомендовать и объяснять из общих знаний. Нет доступа к актуальным данным (цены, новости) — только общие знания."
            else "I run locally on your device. I can reason, compare, recommend, and explain from general knowledge. I don't have live data (prices, news) — just general knowledge."
        }

        // Offline / no internet
        if (normalized.contains("offline") || normalized.contains("no internet") || normalized.contains("офлайн") || normalized.contains("нет интернета")) {
            // Any mention of "offline" matches here, even in a question about something else.
            return if (isRu)
                "Да, вы в офлайн-режиме. Ответы генерируются на устройстве моделью $modelName из общих знаний."
            else "Yes, you're in offline mode. Responses are generated on-device by $modelName using general knowledge."
        }

        // Default: sensible offline reply for any other input
        return defaultOfflineReply(prompt.trim(), isRu, modelName)
    }

    /**
     * generate always passes a non-blank model name, so the default argument applies only to other
     * callers.
     */
    private fun defaultOfflineReply(prompt: String, isRu: Boolean, modelDisplayName: String = MODEL_DISPLAY_NAME_DEFAULT): String {
        // The length is counted on the trimmed prompt. "ok" (2 characters) asks for clarification,
        // and "abc" (3) gets the generic reply.
        if (prompt.length < 3) {
            return if (isRu) "Уточните, пожалуйста, вопрос." else "Could you clarify your question?"
        }
        return if (isRu)
            "Я работаю локально на вашем устройстве ($modelDisplayName) и отвечаю из общих знаний. Задайте вопрос — без доступа к актуальным данным из интернета."
        else
            "I'm running locally on your device ($modelDisplayName) and answer from general knowledge. Ask me anything — I don't have live web data."
    }

    /** Default display name used when no model name is given or it is blank. */
    const val MODEL_DISPLAY_NAME_DEFAULT = "Llama 3.2 1B"
}
