package com.evlelio.aaaai.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for the app's backend, which can't be had here: an in-process HTTP server on
 * 127.0.0.1 (a free port) answering the endpoints the app calls, in the shapes its DTOs read,
 * with its state in memory for one run. The caller is the X-User-Login header that every
 * ApiClient call carries. Access (api/user/access) is refused unless test code sets [paid].
 */
class BackendStandIn : AutoCloseable {
    /** One request: its method, path without the leading slash, query, caller, JSON body and raw bytes. */
    class Call(val method: String, val path: String, val query: Map<String, String>, val login: String?, val body: JsonObject, val bytes: ByteArray = ByteArray(0),
               val cookies: Map<String, String> = emptyMap())

    /** A reply: HTTP status and an object Gson writes as the JSON body, or [Raw] bytes as they are. */
    class Reply(val code: Int, val body: Any, val headers: Map<String, String> = emptyMap())

    /** A body sent as it is, with its content type (a file, a stream of server-sent events). */
    class Raw(val contentType: String, val bytes: ByteArray)

    private val gson = Gson()
    private val routes = CopyOnWriteArrayList<Triple<String, Regex, (Call, List<String>) -> Reply>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Only test code switches this on; the start and the default refuse access. */
    @Volatile var paid = false

    val passwords = ConcurrentHashMap<String, String>()
    val pushDevices = CopyOnWriteArrayList<Map<String, String>>()
    val telemetryEvents = CopyOnWriteArrayList<JsonObject>()
    val purchaseEvents = CopyOnWriteArrayList<Map<String, String>>()
    val chatStore = ConcurrentHashMap<Int, StandInChat>()
    /** The bodies of api/query/stream, in order. */
    val queries = CopyOnWriteArrayList<JsonObject>()
    @Volatile var systemAgentConnected = true
    /** How long a streamed reply takes to start, as a slow model would. */
    @Volatile var replyDelayMs = 0L
    /** Every request as "METHOD path", in order. */
    val requests = CopyOnWriteArrayList<String>()
    /** Session cookie values, each to its account, set by a sign-in as the app's browser session. */
    val sessions = ConcurrentHashMap<String, String>()

    init {
        route("POST", "api/auth/login") { c, _ ->
            val login = c.body.str("login")
            if (login.isNotEmpty() && passwords[login] == c.body.str("password")) session(login, ok("login" to login))
            else fail(401, "Invalid login or password")
        }
        route("POST", "api/auth/register") { c, _ ->
            val login = c.body.str("login")
            val password = c.body.str("password")
            when {
                login.isEmpty() || password.isEmpty() -> fail(400, "Login and password are required")
                passwords.putIfAbsent(login, password) != null -> fail(409, "This login is already taken")
                else -> session(login, ok("login" to login))
            }
        }
        route("POST", "api/auth/google") { c, _ ->
            val email = GoogleSignInStandIn.verify(c.body.str("id_token"))
            if (email == null) fail(401, "Invalid Google token") else session(email, ok("login" to email))
        }
        route("GET", "api/user/access") { c, _ ->
            if (c.login == null) fail(401, "Not signed in")
            else if (paid) ok("allowed" to true, "subscription_status" to "active")
            else ok("allowed" to false, "subscription_status" to "expired", "days_left" to 0)
        }
        route("POST", "api/billing/purchase-events") { c, _ ->
            purchaseEvents += c.body.entrySet().associate { it.key to it.value.asString }
            ok()
        }
        route("POST", "api/push/devices") { c, _ ->
            if (c.login == null) fail(401, "Not signed in")
            else if (c.body.str("token") !in FcmStandIn.issued) fail(400, "Unknown FCM token")
            else ok().also { pushDevices += c.body.entrySet().associate { it.key to it.value.asString } + ("login" to c.login) }
        }
        route("POST", "api/telemetry/events") { c, _ ->
            c.body.getAsJsonArray("events")?.forEach { telemetryEvents += it.asJsonObject }
            ok("accepted" to (c.body.getAsJsonArray("events")?.size() ?: 0))
        }
        chatRoutes()
        noteRoutes()
        liveRoutes()
        meetRoutes()
        expertRoutes()
        settingsRoutes()
        walletRoutes()
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Adds an endpoint; `{x}` in the path matches one segment, handed on in order. */
    fun route(method: String, path: String, handler: (Call, List<String>) -> Reply) {
        routes += Triple(method, Regex(path.replace(Regex("\\{[^/]+\\}"), "([^/]+)")), handler)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = runCatching {
            val path = exchange.requestURI.path.trim('/')
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val bytes = exchange.requestBody.readBytes()
            val text = bytes.toString(Charsets.UTF_8)
            val body = if (text.trimStart().startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
            val login = exchange.requestHeaders.getFirst("X-User-Login")?.takeIf { it.isNotBlank() }
            val cookies = exchange.requestHeaders.getFirst("Cookie").orEmpty().split(';').filter { it.contains('=') }
                .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
            val call = Call(exchange.requestMethod, path, query, login, body, bytes, cookies)
            requests += "${call.method} $path"
            routes.firstNotNullOfOrNull { (method, regex, handler) ->
                if (method != call.method) null else regex.matchEntire(path)?.let { handler(call, it.groupValues.drop(1)) }
            } ?: fail(404, "No endpoint ${call.method} /$path")
        }.getOrElse { fail(500, it.toString()) }
        val raw = reply.body as? Raw
        val bytes = raw?.bytes ?: gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", raw?.contentType ?: "application/json")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Adds a new session cookie for [login] to a sign-in's reply. */
    private fun session(login: String, reply: Reply): Reply {
        val id = java.util.UUID.randomUUID().toString()
        sessions[id] = login
        return Reply(reply.code, reply.body, mapOf("Set-Cookie" to "session=$id; Path=/; HttpOnly"))
    }

    override fun close() = server.stop(0)

    companion object {
        fun ok(vararg fields: Pair<String, Any?>) = Reply(200, mapOf("status" to "success") + fields)
        fun fail(code: Int, message: String) = Reply(code, mapOf("status" to "error", "message" to message))
        fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
    }
}
