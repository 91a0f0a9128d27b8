/*
 * Lists the settings tabs, each paired with a string key such as "api_keys_title" for ApiKeys.
 */
package com.evlelio.aaaai.ui

enum class SettingsTab(val key: String) { General("general"), Personalization("personalization"), ApiKeys("api_keys_title"), OllamaServers("ollama_servers"), ExpertModel("expert_model"), Platform("platform"), OfflineModels("offline_models"), VideoAgent("video_agent"), Voice("voice_tts"), SystemAgent("system_agent") }
