package unnamed

import okhttp3.internal.canParseAsIpAddress
import okhttp3.internal.toCanonicalHost

/** Host name helpers the OkHttp copies call, from OkHttp's own. */
object AddressUtil {
    fun isIpAddress(host: String): Boolean = host.canParseAsIpAddress()

    fun normalizeAddress(host: String): String? = host.toCanonicalHost()
}
