package unnamed

import android.net.ssl.SSLSockets
import java.io.IOException
import javax.net.ssl.SSLSocket

class AndroidSocketAdapter : hl5 {

    override fun a(sslSocket: SSLSocket): Boolean =
            SSLSockets.isSupportedSocket(sslSocket)

    override fun b(): Boolean = true

    @Throws(IOException::class)
    override fun d(sslSocket: SSLSocket, hostname: String?, protocols: List<mi4>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            val sslParameters = sslSocket.sslParameters
            val names = p34.c(protocols)
            sslParameters.applicationProtocols = names.toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            throw IOException("Android internal error", iae)
        }
    }

    override fun c(sslSocket: SSLSocket): String? {
        try {
            val socketProtocol = sslSocket.applicationProtocol
            // An empty negotiated protocol is reported as null, the same as none.
            return if (socketProtocol.isNullOrEmpty()) null else socketProtocol
        } catch (e: UnsupportedOperationException) {
            return null
        }
    }
}
