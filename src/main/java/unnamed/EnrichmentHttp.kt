package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

/** The request spacing ItemLoader applies per service (see its throttles). */
enum class ThrottleLevel { LONGEST, MEDIUM, SHORT, MINIMAL, EXTRA_LONG }

/** Spaces the requests that pass through it at least [intervalMs] apart, in arrival order. */
class Throttle(private val intervalMs: Long) {
    private val mutex = Mutex()
    private var lastAt = 0L

    suspend fun input() = mutex.withLock {
        val wait = lastAt + intervalMs - System.currentTimeMillis()
        if (wait > 0) delay(wait)
        lastAt = System.currentTimeMillis()
    }
}

/** Lets the enrichment HTTP cache keep successful lookups for a day when the server sets no caching. */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful || response.header("Cache-Control") != null) return response
        return response.newBuilder().header("Cache-Control", "public, max-age=86400").build()
    }
}

/** Runs the call on OkHttp's dispatcher; cancelling the coroutine cancels the call. */
suspend fun Call.executeAsync(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
    })
}

data class ConnectivityCapabilities(val isConnected: Boolean, val isOnWifi: Boolean)

object PolicyChecker {
    /** Off wins over offline, offline over a metered link while Wi-Fi only is set. */
    fun check(enabled: Boolean, wifiOnly: Boolean, connected: Boolean, onWifi: Boolean): AccessResult = when {
        !enabled -> AccessResult.DISABLED
        !connected -> AccessResult.OFFLINE
        wifiOnly && !onWifi -> AccessResult.METERED
        else -> AccessResult.ALLOWED
    }
}

/** The gate's capabilities now and again on every change of the default network. */
fun NetworkPolicyGate.capabilityChanges(): Flow<ConnectivityCapabilities> = callbackFlow {
    trySend(getCapabilities())
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) { trySend(getCapabilities()) }
        override fun onLost(network: Network) { trySend(getCapabilities()) }
    }
    val manager = connectivityManager
    val registered = manager != null && runCatching { manager.registerDefaultNetworkCallback(callback) }.isSuccess
    awaitClose { if (registered) runCatching { manager!!.unregisterNetworkCallback(callback) } }
}
