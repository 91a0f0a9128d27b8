/*
 * Turns a string key and a language code into the text the UI shows. It holds no state and caches
 * nothing, so callers can ask for the same key as often as they like from any thread and always
 * get the same answer. Russian text is returned only when the code is exactly "ru", ignoring case.
 * Any other code, including an empty one or a regional tag, gets the English text. A few entries
 * contain java.util.Formatter placeholders that the caller must fill in after the lookup. A key
 * with no entry comes back as it was passed, so a missing or mistyped key shows up as raw key text
 * instead of an exception.
 */
package com.evlelio.aaaai.ui

/**
 * English and Russian UI strings, looked up by key.
 */
object L10n {
    /**
     * Resolves the text in two steps: it picks the language once, then uses a single when over the
     * key to choose between a Russian and an English literal. It never throws and never returns
     * null. Key matching is exact and case-sensitive. For example, t("save", "RU") gives
     * "Сохранить", but t("Save") finds no entry and returns the input "Save" through the fallback
     * branch, which only looks correct by chance. Some keys ("ok", "llm_label",
     * "offline_model_name", "english") ignore the language and always return the same literal.
     * Several different keys share identical wording.
     */
    fun t(key: String, lang: String = "en"): String {
        // String.lowercase() in Kotlin uses the invariant locale, so "RU", "Ru" and "ru" all match
        // the same way on every device. The comparison is against the whole string, though.
        // "ru-RU", "ru_RU" or " ru" leave r false and fall back to English, so callers need to
        // pass the bare two-letter language code.
        val r = lang.lowercase() == "ru"
        // Compares the key with each branch label using string equality, and the first matching
        // label wins. The result is the raw template, not formatted text. "current_provider_model"
        // expects two string arguments by position. The Kotlin escape \$ keeps the dollar sign
        // literal so that %1$s and %2$s reach the formatter intact. "subscription_reminder_banner"
        // uses %d, so it needs an integer. For example,
        // String.format(t("subscription_reminder_banner"), 3) gives "Trial ends in 3 days.
        // Subscribe to keep access.", while passing a String for %d throws
        // IllegalFormatConversionException.
        return when (key) {
            // Nav & general
            "edit" -> if (r) "Изменить" else "Edit"
            "share" -> if (r) "Поделиться" else "Share"
            "close" -> if (r) "Закрыть" else "Close"
            "open" -> if (r) "Открыть" else "Open"
            "menu" -> if (r) "Меню" else "Menu"
            "total" -> if (r) "Всего" else "Total"
            "chat" -> if (r) "Чат" else "Chat"
            "start_new_chat" -> if (r) "Начните новый чат" else "Start a new chat"
            "model" -> if (r) "Модель" else "model"
            "auto" -> if (r) "Авто" else "Auto"
            "camera" -> if (r) "Камера" else "Camera"
            "remove" -> if (r) "Удалить" else "Remove"
            "save" -> if (r) "Сохранить" else "Save"
            "cancel" -> if (r) "Отмена" else "Cancel"
            "model_settings" -> if (r) "Настройки моделей" else "Model Settings"
            "logout" -> if (r) "Выйти" else "Logout"
            "decisions" -> if (r) "Решения" else "Decisions"
            "cognitive_history" -> if (r) "История решений" else "Cognitive history"
            "reset_system" -> if (r) "Сбросить систему" else "Reset System"
            "status" -> if (r) "Статус" else "Status"
            "cognitive_scaling" -> if (r) "Когнитивное масштабирование" else "Cognitive Scaling"
            "scale_up" -> if (r) "Увеличить" else "Scale Up"
            "scale_down" -> if (r) "Уменьшить" else "Scale Down"
            "toggle_auto_scale" -> if (r) "Переключить авто-масштаб" else "Toggle Auto-Scale"
            "toggle_cognitive" -> if (r) "Вкл/выкл когнитивное" else "Toggle Cognitive"
            "view_world_state" -> if (r) "Мировое состояние" else "View World State"
            "expert_id" -> if (r) "ID эксперта" else "Expert ID"
            "add_custom_expert" -> if (r) "Добавить пользовательского эксперта" else "Add custom expert"
            "add_existing_experts" -> if (r) "Добавить существующих экспертов" else "Add existing experts"
            "manage_experts" -> if (r) "Управление экспертами" else "Manage Experts"
            "ollama_servers" -> if (r) "Ollama серверы" else "Ollama Servers"
            "observations" -> if (r) "Наблюдения" else "Observations"
            "confirm_delete" -> if (r) "Удалить эксперта?" else "Delete expert?"
            "language" -> if (r) "Язык" else "Language"
            "ok" -> "OK"
            "on" -> if (r) "Вкл" else "On"
            "off" -> if (r) "Выкл" else "Off"
            "done" -> if (r) "Готово" else "Done"
            "name" -> if (r) "Имя" else "Name"
            "send" -> if (r) "Отправить" else "Send"
            "stop" -> if (r) "Стоп" else "Stop"
            "expand" -> if (r) "Развернуть" else "Expand"
            "action" -> if (r) "Действие" else "Action"
            "reason" -> if (r) "Причина" else "Reason"
            "recent" -> if (r) "Недавние" else "Recent"
            "outcome" -> if (r) "Результат" else "Outcome"
            "created" -> if (r) "Создано" else "Created"
            "add_btn" -> if (r) "ДОБАВИТЬ" else "ADD"
            "choose_model" -> if (r) "Выбор модели" else "Choose model"
            "context_window" -> if (r) "Окно контекста" else "Context window"
            "diagram" -> if (r) "Диаграмма" else "Diagram"
            "platform" -> if (r) "Платформа" else "Platform"
            "scaling_section" -> if (r) "Масштабирование" else "Scaling"
            "settings_saved" -> if (r) "Настройки сохранены" else "Settings saved"
            "settings_subtitle" -> if (r) "Настройки по аккаунту." else "User-specific settings (per account)."
            "chat_created" -> if (r) "Чат создан" else "Chat created"
            "current_provider_model" -> if (r) "Текущее: %1\$s / %2\$s" else "Current: %1\$s / %2\$s"
            "open_in_web_for_full_options" -> if (r) "Откройте веб-версию для полных настроек (API Keys, Platform, Expert Model и др.)." else "Open the web app for full options (API Keys, Platform, Expert Model, etc.)."

            // Navigation tabs
            "chats_meetings" -> if (r) "Чаты и встречи" else "Chats & meetings"
            "settings" -> if (r) "Настройки" else "Settings"
            "live" -> if (r) "Живой режим" else "Live"
            "files" -> if (r) "Файлы" else "Files"
            "tasks_title" -> if (r) "Задачи" else "Tasks"
            "notes" -> if (r) "Заметки" else "Notes"
            "train" -> if (r) "Обучение" else "Train"
            "video_chats" -> if (r) "Видеочаты" else "Video chats"

            // Landing
            "unify_summarize" -> if (r) "Unify (сводка согласия экспертов перед планировщиком)" else "Unify (summarize expert agreement before planner)"
            "final_answer_mode" -> if (r) "Финальный ответ" else "Final answer mode"
            "final_answer_mode_hint" -> if (r) "Единый ответ, скрывает структуру экспертов" else "Single unified answer, hides expert structure"
            "human_like" -> if (r) "Финальный ответ" else "Final answer"
            "human_like_mode" -> if (r) "Финальный ответ" else "Final answer mode"
            "human_like_hint" -> if (r) "Единый ответ, скрывает структуру экспертов" else "Single unified answer, hides expert structure"
            "web_search_coming_soon" -> if (r) "Поиск в вебе — откройте веб-приложение" else "Web search – use web app"
            "voice_coming_soon" -> if (r) "Голосовой ввод — скоро" else "Voice input – coming soon"
            "biometric_failed" -> if (r) "Биометрия не сработала. Войдите по паролю." else "Biometric failed. Sign in with password."
            "biometric_hint_save_first" -> if (r) "Войдите по паролю один раз, чтобы потом использовать биометрию" else "Sign in with password once to enable biometric next time"
            "unlock_with_biometric" -> if (r) "Разблокировать по отпечатку / лицу" else "Unlock with fingerprint / face"
            "require_biometric_launch" -> if (r) "Требовать биометрию при открытии" else "Require biometric to open app"
            "unlock_reason" -> if (r) "Разблокировать AAAAI" else "Unlock AAAAI"

            // Launch screen
            "sign_in" -> if (r) "Войти" else "Sign In"
            "sign_in_with_google" -> if (r) "Войти через Google" else "Sign in with Google"
            "sign_in_with_biometric" -> if (r) "Войти по отпечатку / лицу" else "Sign in with fingerprint / face"
            "sign_in_different" -> if (r) "Войти другим способом" else "Sign in differently"
            "create_account" -> if (r) "Создать аккаунт" else "Create Account"
            "guest" -> if (r) "Гость" else "Guest"
            "password" -> if (r) "Пароль" else "Password"
            "subscription_paywall_message" -> if (r) "Ваш пробный период закончился. Подпишитесь, чтобы продолжить использование AAAAI." else "Your trial has ended. Subscribe to continue using AAAAI."

            // Subscription
            "subscription_paywall_title" -> if (r) "Подписка требуется" else "Subscription Required"
            "subscription_subscribe" -> if (r) "Подписаться" else "Subscribe"
            "subscription_unavailable" -> if (r) "Подписка недоступна" else "Subscription unavailable"
            "subscription_terms_hint" -> if (r) "Подписка продлевается автоматически. Отмена в любое время через Google Play." else "Subscription auto-renews. Cancel anytime via Google Play."
            "subscription_reminder_banner" -> if (r) "Пробный период заканчивается через %d дн. Подпишитесь, чтобы не потерять доступ." else "Trial ends in %d days. Subscribe to keep access."

            // Privacy
            "privacy_policy" -> if (r) "Политика конфиденциальности" else "Privacy Policy"
            "product_telemetry" -> if (r) "Продуктовая телеметрия" else "Product telemetry"
            "product_telemetry_hint" -> if (r) "Обезличенная статистика использования; отключите, чтобы ничего не отправлять" else "Redacted usage statistics; turn off to send nothing"
            "offline_mode_hint" -> if (r) "Локальная модель на устройстве. Данные не отправляются в облако." else "Llama 3.2 1B runs on your device. No data sent to the cloud—your data never leaves your pocket."

            // Settings: LLM / API
            "save_failed" -> if (r) "Не удалось сохранить" else "Save failed"
            "active_experts_hint" -> if (r) "Нажмите «Удалить», чтобы отключить." else "Click Remove to turn off."
            "active_experts_heading" -> if (r) "Активные эксперты" else "Active experts"
            "processing" -> if (r) "Обработка…" else "Processing…"
            "general" -> if (r) "Основные" else "General"
            "api_key" -> if (r) "API-ключ" else "API Key"
            "api_keys_title" -> if (r) "API-ключи" else "API Keys"
            "api_keys_public_models" -> if (r) "API-ключи (публичные модели)" else "API Keys (Public Models)"
            "api_keys_desc" -> if (r) "Храните ключи для облачных провайдеров (OpenAI, Anthropic, Google и др.). Ключи шифруются и не передаются." else "Store your LLM API keys for cloud providers (OpenAI, Anthropic, Google, etc.). Keys are encrypted and never shared."
            "api_keys_empty" -> if (r) "Нет сохранённых ключей. Добавьте ключи для OpenAI, Anthropic, Google и других облачных провайдеров." else "No API keys stored. Add keys for OpenAI, Anthropic, Google, and other cloud providers to use public models."
            "no_api_keys_stored" -> if (r) "Нет сохранённых ключей" else "No API keys stored"
            "add_api_key" -> if (r) "+ Добавить API-ключ" else "+ Add API Key"
            "save_key" -> if (r) "Сохранить ключ" else "Save Key"
            "offline" -> if (r) "Офлайн" else "Offline"
            "offline_models" -> if (r) "Офлайн модели" else "Offline models"
            "offline_mode" -> if (r) "Офлайн режим" else "Offline mode"
            "offline_model_name" -> "Llama 3.2 1B"
            "offline_text_model" -> if (r) "Текстовая модель" else "Text model"
            "offline_vision_model" -> if (r) "Модель для фото/видео" else "Vision model"
            "offline_model_download" -> if (r) "Скачать" else "Download"
            "offline_model_downloaded" -> if (r) "Скачано" else "Downloaded"
            "offline_model_not_downloaded" -> if (r) "Не скачано" else "Not downloaded"
            "offline_model_coming_soon" -> if (r) "Скоро" else "Coming soon"
            "offline_model_in_use" -> if (r) "Используется" else "In use"
            "offline_model_best_on_phone" -> if (r) "Лучше на телефоне" else "Best on phone"
            "offline_model_best_on_tablet" -> if (r) "Лучше на планшете" else "Best on tablet"
            "attach_files" -> if (r) "Прикрепить файлы" else "Attach files"
            "choose_photo" -> if (r) "Выбрать фото" else "Choose Photo"
            "photos" -> if (r) "Фото" else "Photos"
            "remove_photo" -> if (r) "Удалить фото" else "Remove Photo"
            "save_to_photos" -> if (r) "В Фото" else "Save to Photos"
            "save_to_files" -> if (r) "В Файлы" else "Save to Files"
            "save_png" -> if (r) "Сохранить PNG" else "Save PNG"

            // History
            "no_history" -> if (r) "Нет истории" else "No history"
            "view_history" -> if (r) "История" else "View History"

            // Agent
            "llm_label" -> "LLM:"
            "auto_send" -> if (r) "Автоотправка" else "Auto send"
            "quick_note" -> if (r) "Быстрая заметка..." else "Quick note..."
            "voice_live" -> if (r) "Голос" else "Voice Live"
            "listening" -> if (r) "Слушаю…" else "Listening..."
            "new_chat" -> if (r) "Новый чат" else "New chat"
            "message_placeholder_long" -> if (r) "Сообщение AAAAI… или нажмите микрофон" else "Message AAAAI... or use microphone to speak"
            "mic" -> if (r) "Микрофон" else "Microphone"
            "start_live" -> if (r) "Начать" else "Start Live"
            "stop_live" -> if (r) "Остановить" else "Stop Live"
            "continue_in_live" -> if (r) "Продолжить в Live" else "Continue in Live"

            // Agent chat
            "message_placeholder" -> if (r) "Сообщение AAAAI…" else "Message AAAAI…"
            "image_loading" -> if (r) "Загрузка изображения…" else "Loading image…"
            "no_messages" -> if (r) "Нет сообщений" else "No messages"
            "thinking" -> if (r) "Размышление" else "Thinking"
            "copy_code" -> if (r) "Копировать код" else "Copy code"
            "copied" -> if (r) "Скопировано" else "Copied"
            "copy" -> if (r) "Копировать" else "Copy"
            "sending" -> if (r) "Отправка…" else "Sending…"
            "agent" -> if (r) "Агент" else "Agent"
            "you" -> if (r) "Вы" else "You"
            "web" -> if (r) "Веб" else "Web"
            "delete_video_chat" -> if (r) "Удалить видеочат" else "Delete video chat"
            "remove_forever" -> if (r) "УДАЛИТЬ НАВСЕГДА" else "REMOVE FOREVER"
            "remove_forever_hint" -> if (r) "«Удалить навсегда» удаляет из списка." else "Remove forever deletes from list."

            // Video chat
            "video_chat" -> if (r) "Видеочат" else "Video chat"
            "create" -> if (r) "Создать" else "Create"
            "agent_disconnected" -> if (r) "Отключён" else "Disconnected"
            "agent_connected" -> if (r) "Подключён" else "Connected"
            "no_active_chat" -> if (r) "Нет активного чата. Создайте новый." else "No active chat. Please create a new chat."

            // Video agent
            "video_agent" -> if (r) "Видео агент" else "Video Agent"
            "video_agent_desc" -> if (r) "Отдельная область для камеры и live. По умолчанию: поиск в вебе и 1 LLM. Добавьте экспертов ниже при необходимости." else "Separate scope for camera + live mode. By default: search web agent and 1 LLM. Add more experts below as needed."
            "video_agent_enable" -> if (r) "Включить видео агент (камера + live)" else "Enable video agent (camera + live)"
            "video_agent_web_search_first" -> if (r) "Сначала поиск в вебе (агент поиска)" else "Use web search first (search agent)"
            "enabled_experts_label" -> if (r) "Включённые эксперты (через запятую, пусто = все)" else "Enabled Experts (comma-separated, empty = all)"
            "video_agent_vision_model" -> if (r) "Модель зрения (камера + live)" else "Vision model (camera + live)"
            "video_agent_vision_hint" -> if (r) "Пусто = из env VISION_MODEL. Примеры: qwen3.6, qwen3-vl, gemma4:e4b, qwen2.5vl, llava" else "Empty = use env VISION_MODEL. Examples: qwen3.6, qwen3-vl, gemma4:e4b, qwen2.5vl, llava"
            "video_agent_enabled_experts" -> if (r) "Включённые эксперты (через запятую)" else "Enabled experts (comma-separated)"
            "video_agent_enabled_experts_hint" -> if (r) "По умолчанию: search. Добавить: math, social, planning, risk, weather, coding" else "Default: search. Add: math, social, planning, risk, weather, coding"
            "video_agent_script_llm" -> if (r) "LLM для сценария видео (опционально)" else "Video script LLM (optional)"
            "video_agent_script_hint" -> if (r) "Провайдер и модель для генерации сценария. Пусто = из окружения." else "Provider and model for script generation. Empty = use env."

            // Platform settings
            "platform_settings" -> if (r) "Настройки платформы" else "Platform Settings"
            "platform_settings_subtitle" -> if (r) "Настройки сохраняются в БД и применяются сразу—перезапуск не нужен." else "Settings are stored in the database and apply immediately—no restart needed."
            "auto_scale_experts" -> if (r) "Авто-масштабирование экспертов" else "Auto-Scale Experts"
            "expert_scale_threshold" -> if (r) "Порог масштабирования экспертов" else "Expert Scale Threshold"
            "expert_question_scaling" -> if (r) "Масштабирование по вопросам экспертов" else "Expert Question Scaling"
            "answer_verifier_picks" -> if (r) "Верификатор ответов (выбирает лучшего эксперта при масштабировании)" else "Answer Verifier (picks best expert when scaling)"
            "expert_strict_schema" -> if (r) "Строгая схема экспертов (final_answer, assumptions, evidence, uncertainty, failure_modes, confidence)" else "Expert strict schema (final_answer, assumptions, evidence, uncertainty, failure_modes, confidence)"
            "debate_critique" -> if (r) "Дебаты / Критика (критик оценивает экспертов: согласие, ошибки, улучшенный ответ)" else "Debate / Critique (critic reviews experts: agree/disagree, errors, improved answer)"
            "extended_thinking" -> if (r) "Расширенное мышление" else "Extended thinking"
            "extended_thinking_desc" -> if (r) "Думать дольше над сложными задачами" else "Think longer for complex tasks"
            "web_search_in_chat" -> if (r) "Поиск в вебе в чате (кнопка «Поиск в вебе»)" else "Web search in chat (Search on web button)"
            "save_platform_settings" -> if (r) "Сохранить настройки платформы" else "Save Platform Settings"

            // Experts & models
            "experts_enabled" -> if (r) "Специалисты-эксперты" else "Use specialist experts"
            "toggle_auto_create" -> if (r) "Переключить авто-создание" else "Toggle Auto-Create"
            "view_memories" -> if (r) "Память" else "View Memories"
            "memory_empty" -> if (r) "Пока нет воспоминаний" else "No memories yet"
            "view_created" -> if (r) "Созданные" else "View Created"
            "expert_scaling" -> if (r) "Масштабирование экспертов" else "Expert scaling"
            "expert_per_override" -> if (r) "Переопределение по экспертам" else "Per-expert override"
            "use_env_default" -> if (r) "По умолчанию из окружения" else "Use env default"
            "decision_llms_per_flow" -> if (r) "LLM решений (по шагам)" else "Decision LLMs (per flow)"
            "decision_llms_empty_env" -> if (r) "Выберите LLM для каждого шага. Пусто = из окружения." else "Choose which LLM is used for each decision step. Empty = use env."
            "expert_model" -> if (r) "Модель экспертов" else "Expert Model"
            "dynamic_expert_model" -> if (r) "Модель динамических экспертов" else "Dynamic Expert Model"
            "default" -> if (r) "По умолчанию" else "Default"
            "expert_default_settings" -> if (r) "Настройки по умолчанию" else "Default settings"
            "provider" -> if (r) "Провайдер" else "Provider"
            "api_label" -> if (r) "API:" else "API:"
            "default_model_optional" -> if (r) "Модель по умолчанию (необязательно)" else "Default model (optional)"
            "ollama_server_desc" -> if (r) "Один сервер на пользователя. По умолчанию: http://localhost:11434, если не задан." else "1 server per user. Default: http://localhost:11434 when not set."
            "server_url" -> if (r) "URL сервера" else "Server URL"

            // Personalization
            "english" -> "English"
            "russian" -> if (r) "Русский" else "Russian"
            "personalization" -> if (r) "Персонализация" else "Personalization"
            "appearance" -> if (r) "Оформление" else "Appearance"
            "dark_mode" -> if (r) "Тёмная тема" else "Dark mode"
            "dark" -> if (r) "Тёмная" else "Dark"
            "light" -> if (r) "Светлая" else "Light"

            // Agent status
            "memory_prefix" -> if (r) "Память" else "Memory"
            "login" -> if (r) "Вход" else "Login"

            // Home
            "deep_research" -> if (r) "Глубокое исследование" else "Deep research"
            "request_failed" -> if (r) "Ошибка запроса" else "Request failed"

            // Expert intake
            "create_custom_expert" -> if (r) "+ Создать пользовательского эксперта" else "+ Create Custom Expert"
            "create_expert" -> if (r) "Создать эксперта" else "Create Expert"
            "edit_expert" -> if (r) "Редактировать эксперта" else "Edit Expert"
            "focus_hint" -> if (r) "напр., инвестиции, бюджетирование, управление рисками" else "e.g., investment, budgeting, risk management"
            "add_custom_expert_desc" -> if (r) "Создайте нового эксперта с пользовательским ID, специализацией и областями фокуса (не только существующие типы)." else "Create a new expert with a custom ID, specialty, and focus areas (not only existing types)."
            "expert_id_hint" -> if (r) "Нижний регистр, без пробелов (при необходимости используйте подчёркивание)" else "Lowercase, no spaces (use underscore if needed)"
            "specialty_hint" -> if (r) "Описание специализации" else "Specialty description"
            "coding_model_optional" -> if (r) "Модель для кода (необязательно)" else "Coding model (optional)"
            "vision_model_optional" -> if (r) "Модель для зрения (необязательно)" else "Vision model (optional)"
            "specialty" -> if (r) "Специализация" else "Specialty"
            "focus_areas" -> if (r) "Области фокуса (через запятую)" else "Focus areas (comma-separated)"
            "expert_required" -> if (r) "Требуются ID эксперта и специализация" else "Expert ID and specialty are required"

            // Dynamic experts
            "dynamic_experts" -> if (r) "Динамические эксперты" else "Dynamic Experts"
            "dynamic_expert_provider" -> if (r) "Провайдер динамических экспертов" else "Dynamic Expert Provider"
            "edit_dynamic_expert" -> if (r) "Редактировать эксперта" else "Edit Expert"
            "delete_dynamic_expert" -> if (r) "Удалить эксперта" else "Delete Expert"
            "offline_tiny_models_desc" -> if (r) "Лёгкие модели работают на устройстве. Скачивайте по Wi\u2011Fi. Подходят для телефона и планшета." else "Offline model download is available on device only. Fits phone and tablet."
            "offline_model_recommended_phone" -> if (r) "Рекомендуется для телефона" else "Recommended for phone"
            "offline_model_recommended_tablet" -> if (r) "Рекомендуется для планшета" else "Recommended for tablet"
            "default_provider" -> if (r) "Провайдер по умолчанию" else "Default provider"
            "active" -> if (r) "Активно" else "Active"
            "no_dynamic_experts_yet" -> if (r) "Пока нет динамических экспертов" else "No dynamic experts yet"

            // Task workspace
            "task_title" -> if (r) "Заголовок задачи" else "Task title"
            "task_description" -> if (r) "Описание (необязательно)" else "Description (optional)"
            "default_model" -> if (r) "Модель по умолчанию" else "Default model"
            "task_workspace_path" -> if (r) "Путь к рабочей области (необязательно)" else "Workspace path (optional)"
            "run_task" -> if (r) "Выполнить задачу" else "Run Task"
            "task_result" -> if (r) "Результат" else "Result"

            // System agent
            "system_agent" -> if (r) "Системный агент" else "System Agent"
            "system_agent_desc" -> if (r) "Агент macOS/Linux: выполнение команд из чата. Использует LLM для превращения запроса в команды. Настройте LLM и безопасность ниже." else "macOS/Linux agent: run shell commands from chat. Uses an LLM to turn your request into commands. Configure LLM and safety options below."
            "system_agent_enable" -> if (r) "Включить системный агент" else "Enable system agent"
            "system_agent_llm_provider" -> if (r) "Провайдер LLM" else "LLM provider"
            "system_agent_llm_hint" -> if (r) "Напр. ollama, openai, deepseek" else "e.g. ollama, openai, deepseek"
            "system_agent_model_optional" -> if (r) "Модель (необязательно)" else "Model (optional)"
            "friendly_name_optional" -> if (r) "Понятное имя (необязательно)" else "Friendly name (optional)"
            "system_agent_dry_run" -> if (r) "По умолчанию только показ команд (dry run)" else "Dry run by default (show commands only)"
            "system_agent_confirm_destructive" -> if (r) "Подтверждать перед опасными командами (sudo, rm -rf и т.д.)" else "Confirm before destructive commands (sudo, rm -rf, etc.)"

            // Device tools
            "device_tools" -> if (r) "Инструменты устройства" else "Device Tools"
            "mcp_device" -> if (r) "MCP устройство" else "MCP Device"

            // Live
            "live_chat_camera_mic" -> if (r) "Живой чат (камера + микрофон)" else "Live chat (camera + mic)"
            "live_transcription" -> if (r) "Транскрипция в реальном времени" else "Live transcription"

            // Voice & TTS
            "voice_tts" -> if (r) "Голос и TTS" else "Voice & TTS"
            "voice_tts_desc" -> if (r) "Выберите голос для Live-сессий. Системный — бесплатный и офлайн." else "Choose the voice for live sessions. System is free and offline."
            "tts_provider" -> if (r) "Провайдер TTS" else "TTS Provider"
            "tts_model" -> if (r) "Модель TTS" else "TTS Model"
            "tts_voice" -> if (r) "Голос" else "Voice"
            "tts_speed" -> if (r) "Скорость" else "Speed"
            "tts_api_key" -> if (r) "API ключ" else "API Key"
            "tts_preview" -> if (r) "Прослушать" else "Preview"
            "tts_system" -> if (r) "Системный (бесплатный, офлайн)" else "System (free, offline)"
            "tts_coqui" -> if (r) "Coqui (свой сервер)" else "Coqui (self-hosted)"
            "tts_coqui_server" -> if (r) "URL сервера Coqui" else "Coqui Server URL"
            "tts_coqui_language" -> if (r) "Язык" else "Language"
            "offline_fallback_hint" -> if (r) "При недоступности сервера используется системный голос" else "Falls back to system voice when server is unreachable"

            // Agent / voice
            "voice_error_try_again" -> if (r) "Повторите попытку" else "Try again"
            "voice_error_permission" -> if (r) "Нужен доступ к микрофону" else "Microphone permission needed"
            "voice_error_network" -> if (r) "Проверьте интернет для голосового ввода" else "Check network for voice input"
            "voice_error_no_match" -> if (r) "Речь не распознана. Нажмите микрофон ещё раз." else "No speech recognized. Tap mic again."
            "voice_error_unavailable" -> if (r) "Голосовой ввод недоступен на этом устройстве" else "Voice input unavailable on this device"
            "voice_error_emulator" -> if (r) "Голос не работает в эмуляторе. Используйте реальное устройство." else "Voice doesn't work in emulator. Use a real device."
            "voice_live_thinking" -> if (r) "Думаю..." else "Thinking..."
            "voice_live_listening" -> if (r) "Слушаю..." else "Listening..."
            "voice_live_speaking" -> if (r) "Говорю..." else "Speaking..."
            "voice_live_hint" -> if (r) "Говорите с ИИ. Все сообщения записываются ниже." else "Speak to the AI. All messages are logged below."

            // Attachments
            "attached" -> if (r) "Вложение" else "Attached"
            "uploading_attachments" -> if (r) "Загрузка вложений…" else "Uploading attachments…"
            "attachment_ready_offline" -> if (r) "Вложение готово (будет проанализировано при отправке)" else "Attachment ready (analyzed when you send)"
            "analyze_attachments" -> if (r) "Проанализировать вложения." else "Analyze the attached files."
            "send_message_first" -> if (r) "Сначала отправьте сообщение" else "Send a message first"

            // Notes
            "new_note" -> if (r) "Новая заметка" else "New Note"
            "voice_note" -> if (r) "Голосовая заметка" else "Voice Note"
            "note_transcript" -> if (r) "Транскрипт" else "Transcript"
            "analyze_note" -> if (r) "Анализ" else "Analyze"
            "note_save" -> if (r) "Сохранить" else "Save"
            "note_pin" -> if (r) "Закрепить" else "Pin"
            "note_unpin" -> if (r) "Открепить" else "Unpin"
            "note_delete" -> if (r) "Удалить" else "Delete"
            "note_no_notes" -> if (r) "Заметок пока нет" else "No notes yet"

            // Home sections
            "your_chats" -> if (r) "Ваши чаты" else "Your chats"

            // Pipeline
            "planner_synthesizes" -> if (r) "Планировщик (формирует итоговый ответ)" else "Planner (synthesizes final answer)"
            "web_search" -> if (r) "Веб-поиск" else "Web search"
            "voice_live_session" -> if (r) "Голосовая сессия" else "Voice session"

            // UI helpers
            "no_data" -> if (r) "Нет данных" else "No data"
            "no_photo" -> if (r) "Без фото" else "No Photo"
            "profile_photo" -> if (r) "Фото профиля" else "Profile Photo"
            "change_photo" -> if (r) "Изменить фото" else "Change Photo"
            "camera_ready" -> if (r) "Камера готова, кадр будет отправлен" else "Camera ready, frame will be sent"
            "camera_unavailable" -> if (r) "Камера недоступна" else "Camera unavailable"
            "switch_camera" -> if (r) "Камера" else "Switch Camera"
            "saved_to_photos" -> if (r) "Сохранено в Фото" else "Saved to Photos"

            // Expert groups
            "expert_social" -> if (r) "Социальный" else "Social"
            "expert_vision" -> if (r) "Зрение" else "Vision"
            "expert_search" -> if (r) "Поиск" else "Search"
            "expert_weather" -> if (r) "Погода" else "Weather"
            "expert_coding" -> if (r) "Код" else "Coding"
            "expert_risk" -> if (r) "Риск" else "Risk"
            "expert_planning" -> if (r) "Планирование" else "Planning"
            "expert_math" -> if (r) "Математика" else "Math"
            "expert_competitive" -> if (r) "Соревновательный" else "Competitive"
            "expert_video" -> if (r) "Видео" else "Video"

            // Unknown keys are returned unchanged
            else -> key
        }
    }
}
