package unnamed

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class TimeoutFetcher(val logger: (String, String) -> Unit) {

    val inFlight = ConcurrentHashMap<String, Deferred<*>>()

    /**
     * Executes [block] under a [timeoutMs] budget. Returns the block's
     * [Result], or a `Result.failure(TimeoutException(...))` on timeout.
     *
     * @param id      Key used for in-flight de-dup.
     * @param label   Short human-readable tag for logs.
     */
    suspend fun <T> fetchWithTimeout(
        id: String,
        label: String,
        timeoutMs: Long,
        block: suspend () -> Result<T>,
    ): Result<T> {
        val result = coroutineScope {
            // A call with an id already in flight waits on that call's outcome instead of running
            // the block again. If that call timed out, the outcome is null.
            @Suppress("UNCHECKED_CAST")
            inFlight[id]?.let { return@coroutineScope it.await() as Result<T>? }

            val deferred = async(start = CoroutineStart.LAZY) {
                // Null marks a timeout, distinct from any Result the block returns.
                withTimeoutOrNull(timeoutMs) { block() }
            }

            val existing = inFlight.putIfAbsent(id, deferred)
            if (existing != null) {
                deferred.cancel()
                @Suppress("UNCHECKED_CAST")
                return@coroutineScope existing.await() as Result<T>?
            }
            try {
                deferred.await()
            } finally {
                // Removed even on failure or cancellation, so a later call with this id starts a
                // fresh run.
                inFlight.remove(id, deferred)
            }
        }
        if (result == null) {
            // Integer division: 1500 ms logs as "1 s", and anything under 1000 ms logs as "0 s".
            logger(id, "$label took longer than ${timeoutMs / 1000} s")
            return Result.failure(TimeoutException("$label took too long"))
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            // Cancellation is rethrown; I/O failures are not logged.
            if (e is CancellationException) throw e
            if (e !is IOException) {
                // The message is cut to 200 characters.
                logger(id, "$label failed: ${e.javaClass.simpleName}: ${e.message?.take(200)}")
            }
        }
        return result
    }

    /** Null-safe convenience for call sites that just want a typed result. */
    suspend fun <T> fetchOrNull(
        id: String,
        action: String,
        timeoutMs: Long,
        block: suspend () -> T,
    ): T? = fetchResult(id, action, timeoutMs, block).getOrNull()

    /** Runs [block] under [timeoutMs], its exceptions caught into the [Result]. */
    suspend fun <T> fetchResult(
        id: String,
        action: String,
        timeoutMs: Long,
        block: suspend () -> T,
    ): Result<T> = fetchWithTimeout(id, action, timeoutMs) {
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
