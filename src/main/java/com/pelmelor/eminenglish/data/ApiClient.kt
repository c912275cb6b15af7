/*
 * Sends a request to the configured server and reads the whole response body as text. It either
 * returns that text or turns a failure status into an ApiException. get and post decode the text
 * into the caller's type with the shared Json instance.
 */
package com.pelmelor.eminenglish.data

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking JSON calls to the app's server; run them off the main thread.
 *
 * A non-2xx answer throws [ApiException] with the server's message; an unreachable server throws
 * the connection's IOException.
 */
object ApiClient {
    /** The server's base URL: this machine's loopback address and the stand-in's port by default. */
    @Volatile var baseUrl = "http://127.0.0.1:8787"

    /**
     * Unknown keys are skipped, so fields the server adds don't break decoding. The stores also
     * use this instance for their local files.
     */
    val json = Json { ignoreUnknownKeys = true }

    inline fun <reified T> get(path: String, token: String? = null): T =
        json.decodeFromString(request("GET", path, null, token))

    /**
     * Never sends a token, and the body is a flat string map encoded as a JSON object.
     */
    inline fun <reified T> post(path: String, body: Map<String, String>): T =
        json.decodeFromString(request("POST", path, json.encodeToString(body), null))

    fun request(method: String, path: String, body: String?, token: String?): String {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = conn.responseCode
            // Codes of 400 and above carry their body on errorStream; a missing stream gives an
            // empty text.
            val text = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                // A body that isn't a JSON object with a message field gives null. For example, a
                // 502 with an HTML page throws the fallback text with 502 in it.
                val message = runCatching {
                    json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content
                }.getOrNull()
                throw ApiException(message ?: "服务器错误（$code）")
            }
            return text
        } finally {
            conn.disconnect()
        }
    }
}
