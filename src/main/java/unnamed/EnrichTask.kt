/*
 * Runs one enrichment attempt for a track and kind under a striped lock, skipping entries that are
 * missing or not yet due. Success writes the entry; other failures reschedule it with backoff, or
 * after twelve attempts push the retry a day out.
 */
package unnamed

import android.util.Log
import androidx.room.util.performSuspending
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.coroutineContext

class EnrichTask(
    private val trackId: String,
    private val kind: String,
    private val cache: Controller,
) {
    suspend fun invokeSuspend() {
        // Masking clears the sign bit, so the modulo below never yields a negative index; a hash
        // of -5 becomes 2147483643.
        val lockIndex = (trackId + kind).hashCode() and Int.MAX_VALUE
        val lock = cache.locks[lockIndex % cache.locks.size]
        lock.withLock {
            // This return leaves invokeSuspend itself, because withLock is inline.
            val entry = performSuspending(cache.tracks.database, true, false, EntryReadBlock(trackId, kind, 0)) ?: return
            if (entry.nextAttemptAt > System.currentTimeMillis()) return
            cache.policy.enforcePolicy()

            val failure = try {
                if (kind == "LYRICS") {
                    cache.fetchLyrics(trackId)
                } else {
                    cache.fetchOther(trackId)
                }
                // Checked after the fetch so a cancelled coroutine stops before writing.
                coroutineContext.ensureActive()
                cache.policy.enforcePolicy()
                performSuspending(cache.tracks.database, false, true, EntryWriteBlock(entry.id, 8))
                null
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: EnrichAbortException) {
                throw cause
            } catch (cause: Exception) {
                cause
            }
            if (failure == null) return

            val existing = cache.tracks.queryByName(trackId)
            // With no stored record, attempts counts as 1.
            val attempts = existing?.attempts ?: 1
            val now = System.currentTimeMillis()
            if (attempts < 12) {
                // Exponential backoff from 30 s, at least the failure's retry delay, capped at one day
                val retryAfter = (failure as? RateLimitException)?.retryAfterMillis ?: 0L
                // For example, attempts 3 gives 30 s × 4 = 120 s unless retryAfter is larger; from
                // attempt 8 on the shift stays at 7, giving 3,840 s.
                val backoff = retryAfter.coerceAtLeast(30_000L * (1L shl (attempts - 1).coerceIn(0, 7)))
                    .coerceAtMost(24L * 60L * 60L * 1000L)
                cache.tracks.removeBetween(entry.id, backoff + now)
            } else {
                if (existing != null) {
                    val final = existing.copy(nextRetryEpoch = now + 24L * 60L * 60L * 1000L)
                    if (kind == "LYRICS") cache.tracks.saveOne(final) else cache.tracks.replaceOne(final)
                }
                performSuspending(cache.tracks.database, false, true, EntryWriteBlock(entry.id, 8))
            }
            // Reached only on failure, after either branch.
            Log.w("DylaEnrich", "Deferred enrichment kind=$kind attempt=$attempts", failure)
        }
    }
}
