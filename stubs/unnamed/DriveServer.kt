// Stands for Google Drive's v3 API (www.googleapis.com), which can't be had here: the calls
// DriveClient makes (about, files list in appDataFolder, resumable upload create/update, media
// download), on 127.0.0.1, with files kept in memory and a bearer token it accepts.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class DriveServer(var acceptedToken: String, private val email: String) : AutoCloseable {
    class StoredFile(val id: String, var name: String, var parents: List<String>, var appProperties: Map<String, String>,
                     var bytes: ByteArray = ByteArray(0), var modifiedTime: String = Instant.now().toString())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val sessions = HashMap<String, StoredFile>()
    val files = LinkedHashMap<String, StoredFile>()
    private var nextId = 1

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { send(ex, 500, "{}") } }
        server.start()
    }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&")
        .filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun send(ex: HttpExchange, code: Int, body: String, vararg headers: Pair<String, String>) = send(ex, code, body.toByteArray(), *headers)

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, vararg headers: Pair<String, String>) {
        headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun json(f: StoredFile) = JsonObject(mapOf(
        "id" to JsonPrimitive(f.id), "name" to JsonPrimitive(f.name), "size" to JsonPrimitive(f.bytes.size.toString()),
        "modifiedTime" to JsonPrimitive(f.modifiedTime),
        "appProperties" to JsonObject(f.appProperties.mapValues { JsonPrimitive(it.value) }),
    )).toString()

    private fun handle(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("Authorization") != "Bearer $acceptedToken") {
            send(ex, 401, """{"error":{"code":401,"errors":[{"reason":"authError"}]}}"""); return
        }
        val path = ex.requestURI.path
        val q = query(ex)
        when {
            path == "/drive/v3/about" -> send(ex, 200, """{"user":{"emailAddress":"$email"}}""")
            path == "/drive/v3/files" && ex.requestMethod == "GET" -> {
                val wanted = Regex("name = '((?:[^'\\\\]|\\\\.)*)'").find(q["q"] ?: "")?.groupValues?.get(1)?.replace("\\'", "'")
                val list = files.values.filter { q["spaces"] in it.parents && (wanted == null || it.name == wanted) }
                    .sortedByDescending { it.modifiedTime }
                    .take(q["pageSize"]?.toInt() ?: 100)
                send(ex, 200, """{"files":[${list.joinToString(",") { json(it) }}]}""")
            }
            path.startsWith("/drive/v3/files/") && q["alt"] == "media" -> {
                val f = files[path.removePrefix("/drive/v3/files/")]
                if (f == null) send(ex, 404, """{"error":{"code":404,"errors":[{"reason":"notFound"}]}}""") else send(ex, 200, f.bytes)
            }
            path.startsWith("/upload/drive/v3/files") && q["upload_id"] != null && ex.requestMethod == "PUT" -> {
                val f = sessions.remove(q["upload_id"]) ?: return send(ex, 404, "{}")
                f.bytes = ex.requestBody.readBytes()
                f.modifiedTime = Instant.now().toString()
                files[f.id] = f
                send(ex, 200, json(f))
            }
            path.startsWith("/upload/drive/v3/files") && q["uploadType"] == "resumable" -> {
                val meta = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val props = (meta["appProperties"] as? JsonObject)?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()
                val id = path.removePrefix("/upload/drive/v3/files").removePrefix("/")
                val f = if (id.isEmpty()) {
                    StoredFile("file${nextId++}", meta["name"]?.jsonPrimitive?.content ?: "Untitled",
                        (meta["parents"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: listOf("drive"), props)
                } else {
                    files[id]?.also { it.appProperties = it.appProperties + props } ?: return send(ex, 404, "{}")
                }
                val session = "s${nextId++}"
                sessions[session] = f
                send(ex, 200, "", "Location" to "$baseUrl/upload/drive/v3/files?uploadType=resumable&upload_id=$session")
            }
            else -> send(ex, 404, "{}")
        }
    }

    override fun close() = server.stop(0)
}
