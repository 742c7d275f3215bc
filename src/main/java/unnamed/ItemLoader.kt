/*
 * Fetches a URL through one shared OkHttp client after checking a network policy and waiting on
 * one of five throttles chosen by level. A combined flow of the enabled setting, the Wi-Fi-only
 * setting and connectivity changes is reduced to a policy state. That state, a callback that
 * executes the call and a callback that cancels it are all handed to IncomingConnectionHandler
 * inside a coroutine scope.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import okhttp3.Cache as SharedLock
import okhttp3.Dispatcher as DispatcherConfig
import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpConfigBuilder
import okhttp3.Request.Builder as RequestBuilder
import okhttp3.Response as ResponseEnvelope
import unnamed.NetworkPolicyGate as EnrichmentGate

class ItemLoader(
    context: Context,
    val repository: EnrichmentGate
) {
    val client : HttpClient
    val longThrottle = Throttle(intervalMs = 1100)
    val mediumThrottle = Throttle(intervalMs = 350)
    val shortThrottle = Throttle(intervalMs = 200)
    val extraLongThrottle = Throttle(intervalMs = 3000)
    val minimalThrottle = Throttle(intervalMs = 100)

    init {
        client = HttpConfigBuilder().apply {
                dispatcher(DispatcherConfig().apply {
                    // At most four calls run at once, and at most two per host; any further calls
                    // wait in the dispatcher's queue.
                    maxRequests = 4
                    maxRequestsPerHost = 2
                })

                connectTimeout(8L, TimeUnit.SECONDS)
                writeTimeout(8L, TimeUnit.SECONDS)
                readTimeout(12L, TimeUnit.SECONDS)
                // callTimeout limits the whole call, including redirects and retries, to 18 s,
                // above the 8 s and 12 s per-phase limits.
                callTimeout(18L, TimeUnit.SECONDS)

                followRedirects(true)
                retryOnConnectionFailure(true)

                // Sets up a 16 MiB on-disk response cache under the app's cache directory.
                cache(SharedLock(File(context.cacheDir, "http-enrichment"), 16L * 1024 * 1024))
                addNetworkInterceptor(CacheInterceptor())
            }.build()
    }

    fun cancelAll() {
        // The dispatcher cancels its queued and running calls under its own lock.
        client.dispatcher.cancelAll()
    }

    suspend fun loadItem(
        requestUrl: String,
        level: ThrottleLevel,
        onResponse: (ResponseEnvelope) -> Any?
    ): Any? {

        repository.enforcePolicy()

        val throttle = when (level) {
            ThrottleLevel.LONGEST -> longThrottle
            ThrottleLevel.MEDIUM -> mediumThrottle
            ThrottleLevel.SHORT -> shortThrottle
            ThrottleLevel.MINIMAL -> minimalThrottle
            ThrottleLevel.EXTRA_LONG -> extraLongThrottle
        }
        throttle.input()

        // The policy is checked again after the throttle wait, since that wait can last up to the
        // 3000 ms interval and conditions may have changed.
        repository.enforcePolicy()

        val request = RequestBuilder().apply {
            url(requestUrl)
            get()
        }.build()

        val call = client.newCall(request)
        val settings = repository.settings

        val states = combine(
            settings.enabledFlow,
            settings.wifiOnlyFlow,
            repository.capabilityChanges()
                .distinctUntilChanged(),
        ) { enabled, wifiOnly, caps -> PolicyChecker.check(enabled, wifiOnly, caps.isConnected, caps.isOnWifi) }.distinctUntilChanged()

        val callback: CancelCallback = { call.cancel() }
        // use closes the response once onResponse returns or throws, so onResponse must finish
        // reading the body before it returns.
        val responder: Responder = { call.executeAsync().use { response -> onResponse(response) } }

        return coroutineScope { IncomingConnectionHandler().collect(this, states, responder, callback) }
    }
}
