/*
 * Adapts OkHttp's TLS setup to Android's SSLSockets API. It claims only sockets that API supports,
 * turns on session tickets and sets the ALPN protocol names before the handshake, then reads back
 * the negotiated protocol afterwards.
 */
package unnamed

import okhttp3.Protocol as mi4
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter as hl5

import android.net.ssl.SSLSockets
import java.io.IOException
import javax.net.ssl.SSLSocket

class AndroidSocketAdapter : hl5 {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean =
            SSLSockets.isSupportedSocket(sslSocket)

    override fun isSupported(): Boolean = true

    @Throws(IOException::class)
    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<mi4>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            val sslParameters = sslSocket.sslParameters
            // Converts OkHttp protocols to their ALPN name strings.
            val names = Platform.alpnProtocolNames(protocols)
            sslParameters.applicationProtocols = names.toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // Rethrown as IOException so callers handle it like other connection failures.
            throw IOException("Android internal error", iae)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        try {
            val socketProtocol = sslSocket.applicationProtocol
            // A null or empty negotiated protocol is reported as null, meaning none was chosen,
            // and so is an unsupported call.
            return if (socketProtocol.isNullOrEmpty()) null else socketProtocol
        } catch (e: UnsupportedOperationException) {
            return null
        }
    }
}
