package unnamed

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class ItemLoader(
    context: Context,
    val repository: EnrichmentGate
) {
    val client : HttpClient
    /**
     * Intervals are in milliseconds; ThrottleLevel picks one per request.
     */
    val longThrottle = Throttle(intervalMs = 1100)
    val mediumThrottle = Throttle(intervalMs = 350)
    val shortThrottle = Throttle(intervalMs = 200)
    val extraLongThrottle = Throttle(intervalMs = 3000)
    val minimalThrottle = Throttle(intervalMs = 100)

    init {
        client = HttpClient(
            HttpConfigBuilder().apply {
                dispatcher = DispatcherConfig().apply {
                    // Each limit change is followed by promoteCalls so queued calls start under
                    // the new limits.
                    synchronized(this) {
                        // At most 4 calls run at once, and at most 2 of them per host.
                        maxRequests = 4
                    }
                    promoteCalls()
                    synchronized(this) {
                        maxRequestsPerHost = 2
                    }
                    promoteCalls()
                }

                writeTimeout(8L)
                readTimeout(12L)
                // The call timeout caps the whole request, including redirects and retries, at 18
                // seconds.
                callTimeout(18L, TimeUnit.SECONDS)

                followRedirects = true
                retryOnConnectionFailure = true

                cache = SharedLock(File(context.cacheDir, "http-enrichment"))
                interceptors.add(CacheInterceptor())
            }
        )
    }

    fun cancelAll() {
        client.dispatcher.apply {
            // Holding the dispatcher lock keeps the call queues from changing while they are
            // cancelled.
            synchronized(this) {
                readyAsyncCalls.forEach { it.call.cancel() }
                runningAsyncCalls.forEach { it.call.cancel() }

                runningSyncCalls.forEach { it.cancel() }
            }
        }
    }

    suspend fun loadItem(
        requestUrl: String,
        level: ThrottleLevel,
        onResponse: (ResponseEnvelope) -> Unit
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

        // The policy is checked again because settings may change during the throttle wait.
        repository.enforcePolicy()

        val request = RequestBuilder().apply {
            url(requestUrl)
            get()
        }.build()

        val call = HttpCall(client, request)
        val settings = repository.stateData

        val states = combine(
            settings.enabledFlow,
            settings.wifiOnlyFlow,
            callbackFlow(ProducerBlock(14, repository, null))
                .distinctUntilChanged(),
            transform = TranscriptStateLambda()
        ).distinctUntilChanged()

        val callback = Callback(call)
        val responder = Responder(call, throttle, onResponse, null)

        return FlowSink.awaitAndRun(states, callback, responder)
    }
}
