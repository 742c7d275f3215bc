package unnamed

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/** An HTTPS server on 127.0.0.1 serving the bodies the test puts in [files], with ETag / If-None-Match. */
class LoopbackFeeds : AutoCloseable {
    val files = ConcurrentHashMap<String, String>()
    val hits = AtomicInteger()
    val notModified = AtomicInteger()
    private val tls = SSLContext.getInstance("TLS")
    private val trust: X509TrustManager
    private val server: HttpsServer

    init {
        val store = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/loopback-tls.p12")!!.use { store.load(it, "changeit".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
        val trusts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        trust = trusts.trustManagers.single() as X509TrustManager
        tls.init(keys.keyManagers, trusts.trustManagers, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            val body = files[ex.requestURI.path]
            val etag = "\"" + body.hashCode() + "\""
            when {
                body == null -> ex.sendResponseHeaders(404, -1)
                ex.requestHeaders.getFirst("If-None-Match") == etag -> { notModified.incrementAndGet(); ex.sendResponseHeaders(304, -1) }
                else -> {
                    val bytes = body.toByteArray()
                    ex.responseHeaders.add("ETag", etag)
                    ex.responseHeaders.add("Content-Type", "application/rss+xml; charset=utf-8")
                    ex.sendResponseHeaders(200, bytes.size.toLong())
                    ex.responseBody.use { it.write(bytes) }
                }
            }
            ex.close()
        }
        server.start()
    }

    fun url(path: String) = "https://127.0.0.1:${server.address.port}$path"

    val client: OkHttpClient get() = OkHttpClient.Builder().sslSocketFactory(tls.socketFactory, trust).build()

    override fun close() = server.stop(0)
}
