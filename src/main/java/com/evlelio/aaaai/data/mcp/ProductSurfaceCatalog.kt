/*
 * Defines a fixed, ordered catalog of 87 product surfaces, each pairing an id with a display title
 * and the backend route that ProductSurfaceChatBridge.invoke posts to. Every route starts with
 * "/", so invoke appends it to the configured base URL unchanged. The title and route together are
 * what prefillComposer writes into the composer text. Nothing here is computed or changes at run
 * time, so adding a surface means adding one constructor call to the list.
 */
package com.evlelio.aaaai.data.mcp

/**
 * A singleton holds the catalog, so the list is built once, when the object is first accessed, and
 * every reader shares that same instance.
 */
object ProductSurfaceCatalog {
    /**
     * Each route is "/api/product/" followed by the title: for example, the title
     * "prompt-cost-ledger" has the route "/api/product/prompt-cost-ledger". Of the 87 entries, 72
     * titles begin with "ingest-" and 15 do not. Titles and routes are not unique, because two
     * entries with different ids share one title and one route, so only the id tells those two
     * apart. listOf gives a read-only List whose order is the order written here.
     */
    val all: List<ProductSurfaceItem> = listOf(
        ProductSurfaceItem("user_alpha_rex_skill", "ingest-rex-skill", "/api/product/ingest-rex-skill"),
        ProductSurfaceItem("user_bravo_laya_vs_jev", "ingest-laya-vs-jev", "/api/product/ingest-laya-vs-jev"),
        ProductSurfaceItem("user_charlie_wechatvibe", "ingest-wechatvibe", "/api/product/ingest-wechatvibe"),
        ProductSurfaceItem("simreal_ai_simreal_mlbench", "ingest-simreal-mlbench", "/api/product/ingest-simreal-mlbench"),
        ProductSurfaceItem("thinkflowlab_system1_agents", "ingest-system1-agents", "/api/product/ingest-system1-agents"),
        ProductSurfaceItem("user_delta_collabosm", "ingest-collabosm", "/api/product/ingest-collabosm"),
        ProductSurfaceItem("user_echo_hub_muse2api", "ingest-muse2api", "/api/product/ingest-muse2api"),
        ProductSurfaceItem("user_foxtrot_jevharness", "ingest-jevharness", "/api/product/ingest-jevharness"),
        ProductSurfaceItem("user_golf_seep_reverse_lab", "ingest-seep-reverse-lab", "/api/product/ingest-seep-reverse-lab"),
        ProductSurfaceItem("user_hotel_agent_jev", "ingest-agent-jev", "/api/product/ingest-agent-jev"),
        ProductSurfaceItem("jev_chat_jev_chat_jarvis_mac", "ingest-jev-chat-jarvis-mac", "/api/product/ingest-jev-chat-jarvis-mac"),
        ProductSurfaceItem("user_india_awesome_jev", "ingest-awesome-jev", "/api/product/ingest-awesome-jev"),
        ProductSurfaceItem("user_juliet_jev_skill", "ingest-jev-skill", "/api/product/ingest-jev-skill"),
        ProductSurfaceItem("aws_samples_sample_voice_ai_agent_studio", "ingest-sample-voice-ai-agent-studio", "/api/product/ingest-sample-voice-ai-agent-studio"),
        ProductSurfaceItem("rizzo_ai_academy_rizzo_flow", "ingest-rizzo-flow", "/api/product/ingest-rizzo-flow"),
        ProductSurfaceItem("jev_chat_jev_chat_windows", "ingest-jev-chat-windows", "/api/product/ingest-jev-chat-windows"),
        ProductSurfaceItem("user_kilo_text_humanizer", "ingest-text-humanizer", "/api/product/ingest-text-humanizer"),
        ProductSurfaceItem("nokia_applied_research_anyjev", "ingest-anyjev", "/api/product/ingest-anyjev"),
        ProductSurfaceItem("user_lima_jev_gui_delegate", "ingest-jev-gui-delegate", "/api/product/ingest-jev-gui-delegate"),
        ProductSurfaceItem("user_mike_blender_game_skills", "ingest-blender-game-skills", "/api/product/ingest-blender-game-skills"),
        ProductSurfaceItem("prompt_cost_ledger", "prompt-cost-ledger", "/api/product/prompt-cost-ledger"),
        ProductSurfaceItem("yean_sec_strikeagent_atkbrain_flash", "ingest-strikeagent-atkbrain-flash", "/api/product/ingest-strikeagent-atkbrain-flash"),
        ProductSurfaceItem("vstorm_co_agenticos", "ingest-agenticos", "/api/product/ingest-agenticos"),
        ProductSurfaceItem("user_november_birdwatch", "ingest-birdwatch", "/api/product/ingest-birdwatch"),
        ProductSurfaceItem("user_oscar_crypto_papergraph_mcp", "ingest-papergraph-mcp", "/api/product/ingest-papergraph-mcp"),
        ProductSurfaceItem("user_papa_i_hate_editing", "ingest-i-hate-editing", "/api/product/ingest-i-hate-editing"),
        ProductSurfaceItem("user_quebec_agent_2", "ingest-agent-2", "/api/product/ingest-agent-2"),
        ProductSurfaceItem("dreamers_laboratory_video_input_to_modern_llm", "ingest-video-input-to-modern-llm", "/api/product/ingest-video-input-to-modern-llm"),
        ProductSurfaceItem("shopify_claude_for_commerce_examples", "ingest-claude-for-commerce-examples", "/api/product/ingest-claude-for-commerce-examples"),
        ProductSurfaceItem("user_romeo_biscuit_studio", "ingest-biscuit-studio", "/api/product/ingest-biscuit-studio"),
        ProductSurfaceItem("openai_openai_cua_sample_app", "ingest-openai-cua-sample-app", "/api/product/ingest-openai-cua-sample-app"),
        ProductSurfaceItem("mercor_intelligence_apexagents_skyrl_recipe", "ingest-apexagents-skyrl-recipe", "/api/product/ingest-apexagents-skyrl-recipe"),
        ProductSurfaceItem("anthropics_claude_code", "ingest-claude-code", "/api/product/ingest-claude-code"),
        ProductSurfaceItem("dreamers_laboratory_agent_fleet_manager", "ingest-agent-fleet-manager", "/api/product/ingest-agent-fleet-manager"),
        ProductSurfaceItem("redhat_et_ripwire", "ingest-ripwire", "/api/product/ingest-ripwire"),
        ProductSurfaceItem("user_sierra_ai_software_factory", "ingest-ai-software-factory", "/api/product/ingest-ai-software-factory"),
        ProductSurfaceItem("user_india_awesome_grokbot", "ingest-awesome-grokbot", "/api/product/ingest-awesome-grokbot"),
        ProductSurfaceItem("anthropics_commerce_agents", "ingest-commerce-agents", "/api/product/ingest-commerce-agents"),
        ProductSurfaceItem("user_tango_short_video_generator_ai", "ingest-short-video-generator-ai", "/api/product/ingest-short-video-generator-ai"),
        ProductSurfaceItem("open_webui_open_webui", "ingest-open-webui", "/api/product/ingest-open-webui"),
        ProductSurfaceItem("deepset_ai_haystack", "ingest-haystack", "/api/product/ingest-haystack"),
        ProductSurfaceItem("chroma_core_chroma", "ingest-chroma", "/api/product/ingest-chroma"),
        ProductSurfaceItem("google_gemini_generative_ai_python", "ingest-generative-ai-python", "/api/product/ingest-generative-ai-python"),
        ProductSurfaceItem("anthropics_anthropic_sdk_python", "ingest-anthropic-sdk-python", "/api/product/ingest-anthropic-sdk-python"),
        ProductSurfaceItem("openai_openai_python", "ingest-openai-python", "/api/product/ingest-openai-python"),
        ProductSurfaceItem("sgl_project_sglang", "ingest-sglang", "/api/product/ingest-sglang"),
        ProductSurfaceItem("user_uniform_ecc", "ingest-ecc", "/api/product/ingest-ecc"),
        ProductSurfaceItem("agent_retry_budget", "agent-retry-budget", "/api/product/agent-retry-budget"),
        ProductSurfaceItem("agent_step_timer", "agent-step-timer", "/api/product/agent-step-timer"),
        ProductSurfaceItem("agent_turn_budget", "agent-turn-budget", "/api/product/agent-turn-budget"),
        ProductSurfaceItem("agno_agi_agno", "ingest-agno", "/api/product/ingest-agno"),
        ProductSurfaceItem("all_hands_ai_openhands", "ingest-openhands", "/api/product/ingest-openhands"),
        ProductSurfaceItem("user_victor_gpt_researcher", "ingest-gpt-researcher", "/api/product/ingest-gpt-researcher"),
        ProductSurfaceItem("aurelio_labs_semantic_router", "ingest-semantic-router", "/api/product/ingest-semantic-router"),
        ProductSurfaceItem("berriai_litellm", "ingest-litellm", "/api/product/ingest-litellm"),
        ProductSurfaceItem("firecrawl_firecrawl", "ingest-firecrawl", "/api/product/ingest-firecrawl"),
        ProductSurfaceItem("ggml_org_llama_cpp", "ingest-llama-cpp", "/api/product/ingest-llama-cpp"),
        ProductSurfaceItem("guardrail_hit_counter", "guardrail-hit-counter", "/api/product/guardrail-hit-counter"),
        ProductSurfaceItem("huggingface_pef", "ingest-pef", "/api/product/ingest-pef"),
        ProductSurfaceItem("huggingface_transformers", "ingest-transformers", "/api/product/ingest-transformers"),
        ProductSurfaceItem("langchain_ai_langchain", "ingest-langchain", "/api/product/ingest-langchain"),
        ProductSurfaceItem("langchain_ai_langgraph", "ingest-langgraph", "/api/product/ingest-langgraph"),
        ProductSurfaceItem("mem0ai_mem0", "ingest-mem0", "/api/product/ingest-mem0"),
        ProductSurfaceItem("mendableai_firecrawl", "ingest-firecrawl", "/api/product/ingest-firecrawl"),
        ProductSurfaceItem("microsoft_autogen", "ingest-autogen", "/api/product/ingest-autogen"),
        ProductSurfaceItem("model_latency_budget", "model-latency-budget", "/api/product/model-latency-budget"),
        ProductSurfaceItem("nousresearch_hermes_agen", "ingest-hermes-agen", "/api/product/ingest-hermes-agen"),
        ProductSurfaceItem("ollama_ollama", "ingest-ollama", "/api/product/ingest-ollama"),
        ProductSurfaceItem("openai_openai_agents_python", "ingest-openai-agents-python", "/api/product/ingest-openai-agents-python"),
        ProductSurfaceItem("phidatahq_phidata", "ingest-phidata", "/api/product/ingest-phidata"),
        ProductSurfaceItem("prompt_cache_ttl", "prompt-cache-ttl", "/api/product/prompt-cache-ttl"),
        ProductSurfaceItem("pydantic_pydantic_a", "ingest-pydantic-a", "/api/product/ingest-pydantic-a"),
        ProductSurfaceItem("response_latency_guard", "response-latency-guard", "/api/product/response-latency-guard"),
        ProductSurfaceItem("retrieval_freshness", "retrieval-freshness", "/api/product/retrieval-freshness"),
        ProductSurfaceItem("run_llama_llama_index", "ingest-llama-index", "/api/product/ingest-llama-index"),
        ProductSurfaceItem("session_handoff_token", "session-handoff-token", "/api/product/session-handoff-token"),
        ProductSurfaceItem("session_token_ledger", "session-token-ledger", "/api/product/session-token-ledger"),
        ProductSurfaceItem("sgl_project_sglan", "ingest-sglan", "/api/product/ingest-sglan"),
        ProductSurfaceItem("significant_gravitas_autogpt", "ingest-autogpt", "/api/product/ingest-autogpt"),
        ProductSurfaceItem("stanfordnlp_dspy", "ingest-dspy", "/api/product/ingest-dspy"),
        ProductSurfaceItem("stream_chunk_buffer", "stream-chunk-buffer", "/api/product/stream-chunk-buffer"),
        ProductSurfaceItem("swe_agent_swe_agen", "ingest-swe-agen", "/api/product/ingest-swe-agen"),
        ProductSurfaceItem("tool_call_deduper", "tool-call-deduper", "/api/product/tool-call-deduper"),
        ProductSurfaceItem("tool_output_truncator", "tool-output-truncator", "/api/product/tool-output-truncator"),
        ProductSurfaceItem("tool_result_cache", "tool-result-cache", "/api/product/tool-result-cache"),
        ProductSurfaceItem("unslothai_unsloth", "ingest-unsloth", "/api/product/ingest-unsloth"),
        ProductSurfaceItem("vllm_project_vllm", "ingest-vllm", "/api/product/ingest-vllm")
    )
}
