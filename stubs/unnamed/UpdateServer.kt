// Stands for the app's update server (https://updates.example/public/api/app/latest and the
// release downloads it names), which can't be had here. Serves on 127.0.0.1 the newest release
// published to it and its file, with byte ranges so that downloads can resume.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest

class UpdateServer(private val dir: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var latest: String? = null

    /** Paths of the files served so far, in order. */
    val served = mutableListOf<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val latestUrl: String get() = "$baseUrl/public/api/app/latest"

    init {
        dir.mkdirs()
        server.createContext("/public/api/app/latest") { ex ->
            val body = ("{\"release\":" + (latest ?: "null") + "}").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/files/") { ex ->
            val file = File(dir, ex.requestURI.path.removePrefix("/files/"))
            if (!file.isFile) {
                ex.sendResponseHeaders(404, -1); ex.close(); return@createContext
            }
            served += ex.requestURI.path
            val bytes = file.readBytes()
            val from = ex.requestHeaders.getFirst("Range")
                ?.let { Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toInt() }
                ?.takeIf { it < bytes.size }
            if (from != null) {
                ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            }
            val part = if (from != null) bytes.copyOfRange(from, bytes.size) else bytes
            ex.sendResponseHeaders(if (from != null) 206 else 200, part.size.toLong())
            ex.responseBody.use { it.write(part) }
        }
        server.start()
    }

    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Makes [apk] the offered release; its size and SHA-256 are the file's own. [patch] is offered
     * beside it for installs of version [patchFrom].
     */
    fun publish(apk: ByteArray, versionCode: Long, versionName: String, packageName: String, notes: String = "",
                patch: ByteArray? = null, patchFrom: Long = 0) {
        val name = "dyla-$versionCode.apk"
        File(dir, name).writeBytes(apk)
        val patches = patch?.let {
            File(dir, "$name.patch").writeBytes(it)
            "{\"fromVersionCode\":$patchFrom,\"url\":\"$baseUrl/files/$name.patch\",\"sha256\":\"${sha(it)}\",\"size\":${it.size}}"
        }.orEmpty()
        latest = "{\"packageName\":\"$packageName\",\"versionCode\":$versionCode,\"versionName\":\"$versionName\"," +
            "\"url\":\"$baseUrl/files/$name\",\"sha256\":\"${sha(apk)}\",\"size\":${apk.size},\"notes\":\"$notes\"," +
            "\"patches\":[$patches]}"
    }

    override fun close() = server.stop(0)
}
