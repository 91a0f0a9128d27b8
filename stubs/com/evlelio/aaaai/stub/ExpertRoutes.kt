/*
 * Adds expert endpoints to a BackendStandIn. Each caller gets a StandInExperts made on first use
 * and locked for every request, so one caller's changes apply one at a time. Adding a new type,
 * removing, scaling, creating and deleting call changed, which counts an observation and records a
 * decision only while cognitive_scaling is on; the memory endpoint lists decisions newest first. A
 * type's model is its override, else the default pair, or ollama/llama3.2 when no default provider
 * is set. Memories and api/status are rebuilt on each call from the caller's chats, pairing each
 * user message with an assistant message right after it.
 */
package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the app's backend: each caller's experts (active types and their instances,
 * scaling), their model settings and the providers to pick from, custom (dynamic) experts, the
 * platform settings, cognitive scaling with its decisions, and memories and the world state made
 * from the caller's chats. State lives in memory for one run.
 */
class StandInExperts {
    val available = mutableListOf("search", "coding", "math", "planning", "risk", "social", "weather", "vision")
    /** Active types and how many instances of each run. */
    val instances = linkedMapOf("search" to 1, "coding" to 1)
    var defaultProvider = ""
    var defaultModel = ""
    val overrides = linkedMapOf<String, Pair<String, String>>()
    val created = linkedMapOf<String, MutableMap<String, Any>>()
    val platform = linkedMapOf<String, Any>(
        "enabled_experts" to "", "expert_scale_threshold" to 3, "auto_scale_experts" to false, "cognitive_scaling" to false,
        "dynamic_experts" to true, "experts_enabled" to true, "expert_question_scaling" to false,
        "dynamic_expert_provider" to "", "dynamic_expert_model" to "", "chat_web_search_enabled" to false,
        "planner_provider" to "", "planner_model" to "", "answer_verifier_enabled" to false,
        "answer_verifier_provider" to "", "answer_verifier_model" to "", "unify_experts_enabled" to false,
        "unify_provider" to "", "unify_model" to "", "debate_critique_enabled" to false,
        "debate_critique_provider" to "", "debate_critique_model" to "", "expert_strict_schema_enabled" to false,
    )
    var observations = 0
    val decisions = mutableListOf<Map<String, Any>>()

    private fun flag(key: String) = platform[key] == true
    private fun pair(provider: String, model: String) = mapOf("provider" to provider, "model" to model)
    private val effectiveDefault get() = if (defaultProvider.isEmpty()) "ollama" to "llama3.2" else defaultProvider to defaultModel
    private fun effective(type: String) = overrides[type] ?: effectiveDefault

    fun status() = mapOf(
        "active_experts" to instances.values.sum(),
        "available_expert_types" to available,
        "expert_types" to instances.keys.toList(),
        "auto_scale_enabled" to flag("auto_scale_experts"),
        "experts_detail" to instances.flatMap { (type, count) ->
            val (provider, model) = effective(type)
            (1..count).map { mapOf("expert_type" to type, "name" to "$type-$it", "provider" to provider, "model" to model, "local" to (provider == "ollama")) }
        },
    )

    fun settings() = mapOf(
        "default_provider" to defaultProvider, "default_model" to defaultModel,
        "experts" to overrides.mapValues { (_, v) -> pair(v.first, v.second) },
        "effective_models" to instances.keys.associateWith { effective(it).let { (p, m) -> pair(p, m) } },
        "effective_default" to effectiveDefault.let { (p, m) -> pair(p, m) },
    )

    fun dynamicStatus() = mapOf("enabled" to flag("dynamic_experts"), "total_created" to created.size, "created_experts" to created.keys.toList())

    fun cognitiveStatus() = mapOf("enabled" to flag("cognitive_scaling"), "observations_count" to observations, "decisions_count" to decisions.size)

    /** Every change of the pool is observed; while cognitive scaling is on it is kept as a decision. */
    fun changed(action: String, experts: Collection<String>, reason: String) {
        observations++
        val active = instances.values.sum()
        if (flag("cognitive_scaling")) decisions += mapOf(
            "timestamp" to Instant.now().toString(), "action" to action, "experts" to experts.toList(), "reason" to reason,
            "outcome" to "$active instances active", "metrics" to mapOf("active_experts" to active, "types" to instances.size),
        )
    }

    /** Sets the known platform keys of [body], each read as the type it already has. */
    fun putPlatform(body: JsonObject) = body.entrySet().filter { it.key in platform && !it.value.isJsonNull }.forEach { (key, value) ->
        platform[key] = when (platform[key]) { is Boolean -> value.asBoolean; is Int -> value.asInt; else -> value.asString.trim() }
    }
}

private val suggestedModels = linkedMapOf(
    "ollama" to listOf("llama3.2", "qwen2.5", "mistral"),
    "openai" to listOf("gpt-4o", "gpt-4o-mini"),
    "anthropic" to listOf("claude-sonnet-4", "claude-haiku-4"),
)

internal fun BackendStandIn.expertRoutes() {
    val users = ConcurrentHashMap<String, StandInExperts>()
    /** An endpoint that works on the caller's experts, one request at a time. */
    fun on(method: String, path: String, handler: StandInExperts.(BackendStandIn.Call, List<String>) -> BackendStandIn.Reply) =
        route(method, path) { c, p ->
            val login = c.login ?: return@route fail(401, "Not signed in")
            val mine = users.getOrPut(login) { StandInExperts() }
            synchronized(mine) { mine.handler(c, p) }
        }
    fun StandInExperts.statusReply() = ok("expert_status" to status())

    on("GET", "api/experts/status") { _, _ -> statusReply() }
    on("POST", "api/experts/add") { c, _ ->
        val type = c.body.str("expert_type")
        if (type !in available) return@on fail(404, "Unknown expert type '$type'")
        if (instances.putIfAbsent(type, 1) == null) changed("add", listOf(type), "added by the user")
        statusReply()
    }
    on("POST", "api/experts/remove") { c, _ ->
        val type = c.body.str("expert_type")
        if (instances.remove(type) == null) return@on fail(404, "Expert '$type' is not active")
        changed("remove", listOf(type), "removed by the user")
        statusReply()
    }
    on("POST", "api/experts/remove-forever") { c, _ ->
        val type = c.body.str("expert_type")
        if (!available.remove(type)) return@on fail(404, "Unknown expert type '$type'")
        instances.remove(type)
        overrides.remove(type)
        changed("remove_forever", listOf(type), "removed for good by the user")
        statusReply()
    }
    on("POST", "api/experts/scale-up") { _, _ ->
        if (instances.isEmpty()) return@on fail(400, "No active experts to scale")
        instances.replaceAll { _, n -> n + 1 }
        changed("scale_up", instances.keys, "one more instance of each active expert")
        statusReply()
    }
    on("POST", "api/experts/scale-down") { c, _ ->
        val by = c.body.get("count")?.asInt ?: 1
        instances.replaceAll { _, n -> maxOf(1, n - by) }
        changed("scale_down", instances.keys, "$by fewer instance(s) of each active expert, one kept")
        statusReply()
    }
    on("POST", "api/experts/auto-scale") { c, _ ->
        platform["auto_scale_experts"] = c.body.get("enabled")?.asBoolean ?: false
        statusReply()
    }
    on("GET", "api/experts/settings") { _, _ -> ok("settings" to settings()) }
    on("PUT", "api/experts/settings") { c, _ ->
        defaultProvider = c.body.str("default_provider")
        defaultModel = c.body.str("default_model")
        overrides.clear()
        c.body.getAsJsonObject("experts")?.entrySet()?.forEach { (type, value) ->
            val o = value.asJsonObject
            if (o.str("provider").isNotEmpty() || o.str("model").isNotEmpty()) overrides[type] = o.str("provider") to o.str("model")
        }
        ok("settings" to settings())
    }
    on("GET", "api/providers") { _, _ ->
        val providers = listOf("ollama" to "Ollama", "openai" to "OpenAI", "anthropic" to "Anthropic")
            .map { (id, name) -> mapOf("id" to id, "name" to name, "available" to true) }
        ok("providers" to providers, "suggested_models" to suggestedModels, "ollama_tags" to suggestedModels["ollama"])
    }

    on("POST", "api/dynamic-experts/create") { c, _ ->
        val id = c.body.str("expert_id").lowercase()
        val specialty = c.body.str("specialty")
        when {
            !Regex("[a-z0-9_]+").matches(id) || specialty.isEmpty() -> return@on fail(400, "Expert ID and specialty are required")
            id in available || id in created -> return@on fail(409, "Expert '$id' already exists")
        }
        val focus = c.body.getAsJsonArray("focus_areas")?.map { it.asString.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        created[id] = mutableMapOf("id" to id, "specialty" to specialty, "focus_areas" to focus, "created_at" to Instant.now().toString())
        available += id
        instances[id] = 1
        changed("create", listOf(id), "custom expert for $specialty")
        ok("expert_status" to status(), "dynamic_experts" to dynamicStatus())
    }
    on("GET", "api/dynamic-experts/status") { _, _ -> ok("dynamic_experts" to dynamicStatus()) }
    on("POST", "api/dynamic-experts/toggle") { c, _ ->
        platform["dynamic_experts"] = c.body.get("enabled")?.asBoolean ?: false
        ok("dynamic_experts" to dynamicStatus())
    }
    on("GET", "api/dynamic-experts/list") { _, _ ->
        ok("created_experts" to created.keys.toList(), "expert_details" to created, "total_created" to created.size)
    }
    on("PATCH", "api/dynamic-experts/{id}") { c, p ->
        val expert = created[p[0]] ?: return@on fail(404, "Expert '${p[0]}' not found")
        c.body.str("specialty").takeIf { it.isNotEmpty() }?.let { expert["specialty"] = it }
        c.body.getAsJsonArray("focus_areas")?.let { areas -> expert["focus_areas"] = areas.map { it.asString.trim() } }
        ok()
    }
    on("DELETE", "api/dynamic-experts/{id}") { _, p ->
        val id = p[0]
        if (created.remove(id) == null) return@on fail(404, "Expert '$id' not found")
        available.remove(id)
        instances.remove(id)
        overrides.remove(id)
        changed("delete", listOf(id), "custom expert deleted")
        ok()
    }

    on("GET", "api/settings/platform") { _, _ -> ok("settings" to platform) }
    on("PUT", "api/settings/platform") { c, _ -> putPlatform(c.body); ok("settings" to platform) }

    on("GET", "api/cognitive-scaling/status") { _, _ -> ok("cognitive_scaling" to cognitiveStatus()) }
    on("POST", "api/cognitive-scaling/toggle") { c, _ ->
        platform["cognitive_scaling"] = c.body.get("enabled")?.asBoolean ?: false
        ok("cognitive_scaling" to cognitiveStatus())
    }
    on("GET", "api/cognitive-scaling/memory") { c, _ ->
        ok("decisions" to decisions.takeLast(c.query["limit"]?.toIntOrNull() ?: 30).reversed())
    }

    /** The caller's question-and-answer pairs from their chats, newest first. */
    fun memories(login: String?) = chatStore.values.filter { it.owner == login }.flatMap { chat ->
        chat.messages.zipWithNext().filter { (q, a) -> q["role"] == "user" && a["role"] == "assistant" }.map { (q, a) ->
            mapOf("id" to "${chat.id}-${q["id"]}", "title" to chat.title, "q" to q["content"], "a" to a["content"],
                "created_at" to (a["created_at"] ?: chat.createdAt))
        }
    }.sortedByDescending { it["created_at"] as String }

    on("GET", "api/memories") { c, _ -> ok("memories" to memories(c.login).take(c.query["limit"]?.toIntOrNull() ?: 20)) }
    on("GET", "api/status") { c, _ ->
        val all = memories(c.login)
        val dayAgo = Instant.now().minus(1, ChronoUnit.DAYS).toString()
        val chats = chatStore.values.count { it.owner == c.login }
        val summary = "$chats chats, ${all.size} remembered answers; ${instances.values.sum()} expert instances active" +
            (if (instances.isEmpty()) "." else " (${instances.keys.joinToString(", ")}).")
        ok("initialized" to true, "world_summary" to summary, "memory" to mapOf(
            "total_memories" to all.size,
            "recent_count" to all.count { (it["created_at"] as String) >= dayAgo },
            "coding_solutions" to all.count { (it["a"] as String).contains("```") },
            "dimension" to 384,
        ))
    }
}
