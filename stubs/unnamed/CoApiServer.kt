// Stands for Co's HTTP mailbox API (https://api.example/public/api/co), which can't be had here.
// Serves on 127.0.0.1 the mailboxes pairing, knocks and offline chat go through, kept in memory:
// an offer (once, with a time to live), its answer (once), knocks and queued items (acknowledged
// by sequence number), and the file relay's sealed pieces (relay/{id}/chunk/{n}, deleted by
// relay/{id}/delete) that files and the relay session travel as. Point the app at it with the system property dyla.co.url = [baseUrl].
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json

class CoApiServer : AutoCloseable {
    private class Box(var offer: String?, var expiresAt: Long) {
        var answer: String? = null
        val knocks = mutableListOf<KnockItem>()
        val items = mutableListOf<BlobItem>()
        var seq = 0L
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val boxes = HashMap<String, Box>()
    private val pieces = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/public/api/co"

    init {
        server.createContext("/public/api/co/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
    }

    private fun live(id: String): Box? {
        val box = boxes[id] ?: return null
        if (box.expiresAt < System.currentTimeMillis()) { boxes.remove(id); return null }
        return box
    }

    private fun plain(id: String): Box = live(id) ?: Box(null, Long.MAX_VALUE).also { boxes[id] = it }

    private fun contents(box: Box) = MailboxContents(box.offer, box.answer, box.knocks.toList(), box.items.toList())

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/public/api/co/").split('/')
        val body = ex.requestBody.readBytes().decodeToString()
        val now = System.currentTimeMillis()
        val id = path.getOrNull(1)
        val (code, answer) = when {
            path == listOf("mailboxes") && ex.requestMethod == "POST" -> {
                val ids = json.decodeFromString(MailboxList.serializer(), body).mailboxes
                200 to json.encodeToString(MailboxMap.serializer(),
                    MailboxMap(ids.mapNotNull { i -> live(i)?.let { i to contents(it) } }.toMap()))
            }
            path == listOf("config") -> 200 to "{}"
            path[0] == "relay" && path.size == 4 && path[2] == "chunk" -> {
                val key = "$id/${path[3]}"
                when {
                    ex.requestMethod == "POST" && key in pieces -> 409 to ""
                    ex.requestMethod == "POST" -> { pieces[key] = body; 201 to "" }
                    else -> pieces[key]?.let { 200 to it } ?: (404 to "")
                }
            }
            path[0] == "relay" && path.getOrNull(2) == "delete" -> { pieces.keys.removeAll { it.startsWith("$id/") }; 200 to "{}" }
            path[0] != "mailbox" || id == null -> 404 to ""
            path.size == 2 && ex.requestMethod == "GET" -> live(id)?.let { 200 to json.encodeToString(MailboxContents.serializer(), contents(it)) } ?: (404 to "")
            path.size == 2 && ex.requestMethod == "DELETE" -> { boxes.remove(id); 200 to "{}" }
            path.size == 2 -> {
                val blob = json.decodeFromString(Blob.serializer(), body)
                val box = plain(id)
                box.items += BlobItem(++box.seq, blob.blob, now)
                200 to "{}"
            }
            path[2] == "create" -> {
                val req = json.decodeFromString(CreateRequest.serializer(), body)
                if (live(id) != null) 409 to "" else { boxes[id] = Box(req.blob, now + req.ttl * 1000L); 200 to "{}" }
            }
            path[2] == "answer" -> {
                val box = live(id)
                when {
                    box?.offer == null -> 404 to ""
                    box.answer != null -> 409 to ""
                    else -> { box.answer = json.decodeFromString(Blob.serializer(), body).blob; 200 to "{}" }
                }
            }
            path[2] == "knock" -> {
                plain(id).knocks += KnockItem(json.decodeFromString(Blob.serializer(), body).blob, now)
                200 to "{}"
            }
            path[2] == "ack" -> {
                val seq = json.decodeFromString(AckRequest.serializer(), body).seq
                live(id)?.items?.removeAll { it.seq <= seq }
                200 to "{}"
            }
            else -> 404 to ""
        }
        val bytes = answer.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    override fun close() = server.stop(0)
}
