/*
 * Decides whether work may run by combining the enabled and Wi-Fi-only settings with a probe of
 * the active network. enforcePolicy takes the first value of each settings flow, reads the
 * capabilities and passes all four values to PolicyChecker. Any result other than ALLOWED becomes
 * an AccessDeniedException that carries the outcome.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.first

class NetworkPolicyGate(context: Context, val settings: EnrichmentSettings) {

    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    /** Probes the currently active network. Any failure reports neither connectivity nor an unmetered link. */
    fun getCapabilities(): ConnectivityCapabilities =
        runCatching {
            val caps: NetworkCapabilities? =
                connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)

            // Connected requires both the internet and validated capabilities. On Wi-Fi means only
            // an unmetered link, so an unmetered non-Wi-Fi network also counts.
            ConnectivityCapabilities(
                isConnected = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                isOnWifi = caps?.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                ) == true,
            )
        }.getOrDefault(ConnectivityCapabilities(false, false))

    /** Reads settings, probes the network, and throws [AccessDeniedException] on denial. */
    suspend fun enforcePolicy() {
        val enabled = settings.enabledFlow.first()
        val wifiOnly = settings.wifiOnlyFlow.first()
        val (connected, onWifi) = getCapabilities()
        val outcome = PolicyChecker.check(enabled, wifiOnly, connected, onWifi)

        if (outcome != AccessResult.ALLOWED) {
            throw AccessDeniedException(outcome)
        }
    }
}
