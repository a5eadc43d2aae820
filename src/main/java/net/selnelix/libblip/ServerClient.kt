/*
 * Sends JSON requests over HTTP to the server and turns HTTP errors and I/O failures into
 * ServerException. get and post build on call, which opens one connection per request, adds a
 * bearer token when the token provider returns one, streams any body, then reads a 2xx reply or
 * throws with the status and the reply's "error" text. When the server cannot be reached, the
 * status is 0. The JsonObject readers return defaults for absent keys instead of throwing.
 */
package net.selnelix.libblip

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** A failed server call: the server's HTTP status and error text, or status 0 when it could not be reached. */
internal class ServerException(val status: Int, message: String) : IOException(message)

/** The client of the server (stubs/server/PROTOCOL.md): JSON over HTTP, each call with the [token] of this device. */
internal class ServerClient(private val baseUrl: String, private val token: () -> String?) {
  fun get(path: String): JsonObject = call("GET", path) { parse(it) }

  fun post(path: String, vararg fields: Pair<String, Any?>): JsonObject {
    // Fields with null values are left out of the body; Booleans and Numbers stay JSON primitives,
    // and anything else is sent as its toString text, so ("limit" to 5, "q" to null) gives
    // {"limit":5}.
    val body = JsonObject(fields.filter { it.second != null }.associate { (key, value) ->
      key to when (value) {
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
      }
    })
    return call("POST", path, write = { it.write(body.toString().encodeToByteArray()) }) { parse(it) }
  }

  /** Sends [method] [path]; [write] streams the request body, [read] reads a 2xx answer. */
  fun <T> call(
    method: String,
    path: String,
    contentType: String = "application/json",
    write: ((OutputStream) -> Unit)? = null,
    read: (InputStream) -> T,
  ): T {
    val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
    try {
      connection.requestMethod = method
      connection.connectTimeout = 10_000
      // Longer than the event poll's wait.
      connection.readTimeout = 40_000
      // The token is read again on each call, so a changed token applies to the next request.
      token()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
      if (write != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", contentType)
        // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body is
        // streamed without knowing its length first.
        connection.setChunkedStreamingMode(0)
        connection.outputStream.use(write)
      }
      val status = connection.responseCode
      if (status !in 200..299) {
        val text = connection.errorStream?.use { it.readBytes().decodeToString() }.orEmpty()
        // An error body that is not a JSON object or has no "error" gives null; an empty one also
        // falls back to "HTTP <status>".
        val error = runCatching { Json.parseToJsonElement(text).jsonObject.str("error") }.getOrNull()
        throw ServerException(status, error?.ifEmpty { null } ?: "HTTP $status")
      }
      return connection.inputStream.use(read)
    } catch (e: ServerException) {
      // Rethrown as is so the IOException branch below does not replace the server's status with
      // 0.
      throw e
    } catch (e: IOException) {
      throw ServerException(0, "Could not reach the server")
    } finally {
      connection.disconnect()
    }
  }

  private fun parse(input: InputStream) = Json.parseToJsonElement(input.readBytes().decodeToString()).jsonObject
}

/**
 * A missing key or JSON null gives "" here, 0 in long, false in bool, and an empty object or list
 * in obj and objects.
 */
internal fun JsonObject.str(key: String): String = this[key]?.jsonPrimitive?.contentOrNull ?: ""

internal fun JsonObject.long(key: String): Long = this[key]?.jsonPrimitive?.longOrNull ?: 0L

internal fun JsonObject.bool(key: String): Boolean = this[key]?.jsonPrimitive?.booleanOrNull ?: false

internal fun JsonObject.obj(key: String): JsonObject = this[key]?.jsonObject ?: JsonObject(mapOf())

internal fun JsonObject.objects(key: String): List<JsonObject> = this[key]?.jsonArray?.map { it.jsonObject }.orEmpty()
