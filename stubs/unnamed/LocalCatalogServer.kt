package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stands for the plugin catalog server (https://catalog.example/public/api/plugins) and the hosts
 * its packages and plugins read from: serves the files under [root] by path on 127.0.0.1, so the
 * catalog, packages and plugin data are whatever was written there. Point the host at it with
 * the "catalog_url" setting (prefs "dyla_plugins").
 */
class LocalCatalogServer(private val root: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Base URL, e.g. http://127.0.0.1:port */
    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    val catalogUrl: String get() = "$baseUrl/public/api/plugins"

    fun start(): LocalCatalogServer {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trimStart('/')
            val named = File(root, if (path == "public/api/plugins") "catalog.json" else path).canonicalFile
            // A path that is also a folder serves its "index" file.
            val file = if (named.isDirectory) File(named, "index") else named
            val found = file.isFile && file.path.startsWith(root.canonicalPath)
            val body = if (found) file.readBytes() else "not found".toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
