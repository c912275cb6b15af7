// Stand-in for the app's server, for tests and the README's start command: a small HTTP server on
// this machine's loopback address (the JDK's com.sun.net.httpserver). Accounts live in memory with
// salted SHA-256 password hashes and random tokens; the vocabulary is read from the file it is given,
// again whenever that file changes.
package com.pelmelor.eminenglish.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StubServer(private val vocabularyFile: File, port: Int = 8787) {

    private class User(val id: String, val username: String, val salt: ByteArray, val hash: ByteArray, val createdAt: String)

    private class Refusal(val status: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()
    private var vocabulary: Pair<String, String>? = null

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("POST", "/api/auth/register") { ex ->
            val (name, password) = credentials(ex)
            val salt = randomBytes(16)
            val user = User("u${users.size + 1}", name, salt, hash(salt, password), Instant.now().toString())
            if (users.putIfAbsent(name, user) != null) throw Refusal(409, "用户名已被注册")
            signedIn(user)
        }
        route("POST", "/api/auth/login") { ex ->
            val (name, password) = credentials(ex)
            val user = users[name]
            if (user == null || !MessageDigest.isEqual(user.hash, hash(user.salt, password))) {
                throw Refusal(401, "用户名或密码错误")
            }
            signedIn(user)
        }
        route("GET", "/api/auth/me") { ex ->
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = token?.let { tokens[it] }?.let { users[it] } ?: throw Refusal(401, "登录已失效，请重新登录")
            buildJsonObject { put("user", userJson(user)) }.toString()
        }
        route("GET", "/api/vocab/version") { _ ->
            val meta = Json.parseToJsonElement(vocabularyText()).jsonObject["meta"]?.jsonObject
            buildJsonObject {
                put("version", meta?.get("version")?.jsonPrimitive?.content?.toInt() ?: 0)
                put("updatedAt", meta?.get("updatedAt")?.jsonPrimitive?.content)
            }.toString()
        }
        route("GET", "/api/vocab") { _ -> vocabularyText() }
        server.executor = Executors.newCachedThreadPool()
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(method: String, path: String, handler: (HttpExchange) -> String) {
        server.createContext(path) { ex ->
            val (status, body) = try {
                when {
                    ex.requestURI.path != path -> throw Refusal(404, "未找到")
                    ex.requestMethod != method -> throw Refusal(405, "不支持的请求方法")
                    else -> 200 to handler(ex)
                }
            } catch (e: Refusal) {
                e.status to buildJsonObject { put("ok", false); put("message", e.message) }.toString()
            } catch (e: Exception) {
                400 to buildJsonObject { put("ok", false); put("message", "请求无效") }.toString()
            }
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun credentials(ex: HttpExchange): Pair<String, String> {
        val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        val name = body["username"]?.jsonPrimitive?.content?.trim().orEmpty()
        val password = body["password"]?.jsonPrimitive?.content.orEmpty()
        if (name.isEmpty() || password.isEmpty()) throw Refusal(400, "用户名和密码不能为空")
        return name to password
    }

    private fun signedIn(user: User): String {
        val token = randomBytes(24).joinToString("") { "%02x".format(it) }
        tokens[token] = user.username
        return buildJsonObject {
            put("ok", true)
            put("token", token)
            put("user", userJson(user))
        }.toString()
    }

    private fun userJson(user: User): JsonObject = buildJsonObject {
        put("id", user.id)
        put("username", user.username)
        put("role", "student")
        put("createdAt", user.createdAt)
    }

    private fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").run { update(salt); digest(password.toByteArray()) }

    @Synchronized
    private fun vocabularyText(): String {
        val modified = "${vocabularyFile.lastModified()}:${vocabularyFile.length()}"
        val cached = vocabulary
        if (cached != null && cached.first == modified) return cached.second
        return vocabularyFile.readText().also { vocabulary = modified to it }
    }
}
