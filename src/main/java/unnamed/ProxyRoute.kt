/*
 * Describes one connection route: the target address, the proxy, and the socket address actually
 * connected to. Equality and hashing cover all three. toString prints the URL host, and adds the
 * resolved destination only when it differs from that host.
 */
package unnamed

import okhttp3.Address
import okhttp3.internal.toCanonicalHost

import java.net.InetSocketAddress
import java.net.Proxy

class ProxyRoute(
    val address: Address,
    val proxy: Proxy,
    val socketAddress: InetSocketAddress,
) {
    fun address(): Address = address

    override fun equals(other: Any?): Boolean =
        (other is ProxyRoute
                && other.address == address
                && other.proxy == proxy
                && other.socketAddress == socketAddress)

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String {
        val result = StringBuilder()
        val address = this.address
        val host = address.url.host
        val inetAddress = socketAddress.address
        // This is the resolved IP in canonical form, or null when the socket address was never
        // resolved.
        val resolvedAddress = inetAddress?.hostAddress?.let { it.toCanonicalHost() }

        // A colon marks an IPv6 literal, which is bracketed so it is not confused with the port
        // separator.
        if (host.contains(':')) {
            result.append("[")
            result.append(host)
            result.append("]")
        } else {
            result.append(host)
        }

        // The URL port is shown when it differs from the socket port, or when the host already
        // equals the resolved IP and nothing more follows. A named host on the same port instead
        // shows its port after the resolved IP.
        if (address.url.port != socketAddress.port || host == resolvedAddress) {
            result.append(":").append(address.url.port)
        }

        if (host != resolvedAddress) {
            // NO_PROXY routes read "at"; every other proxy reads "via proxy".
            if (proxy == Proxy.NO_PROXY) result.append(" at ") else result.append(" via proxy ")

            if (resolvedAddress == null) {
                result.append("<unresolved>")
            } else {
                if (resolvedAddress.contains(':')) {
                    result.append("[")
                    result.append(resolvedAddress)
                    result.append("]")
                } else {
                    result.append(resolvedAddress)
                }
            }
            result.append(":")
            result.append(socketAddress.port)
        }

        return result.toString()
    }
}
