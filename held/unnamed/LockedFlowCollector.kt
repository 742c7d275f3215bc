package unnamed

import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps per-id observer counts in the host's shared holder while collecting; repeated ids are
 * counted and released equally.
 */
class LockedFlowCollector(
    private val owner: FlowHost,
    private val ids: IntArray,
    private val tags: Array<String>,
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val ids = ids
        val hostRef = owner
        val holder = hostRef.observed

        // Register one more observer per id; a first observer or a pending flag asks for a sync.
        val started = holder.lock.withLock {
            var added = false
            for (id in ids) {
                // Post-increment compares the old count, so only a 0-to-1 change marks a sync.
                if (holder.counts[id]++ == 0L) {
                    holder.needsSync = true
                    added = true
                }
            }
            added || holder.needsSync || holder.forceSync
        }
        // The finally block releases the counts even on cancellation or an exception, in the sync
        // as well as in collecting.
        try {
            // The sync runs outside the lock and finishes before collecting begins.
            if (started) {
                val bodyContext = Coroutines.contextFor(hostRef.source, false)
                withContext(bodyContext, HostTask(9, hostRef, null) as suspend CoroutineScope.() -> Any?)
            }
            val latest = Ref.ObjectRef<Any?>()
            hostRef.changes.collect(FlowValue(latest, collector, tags, ids))
        } finally {
            // Drop the observer again once collecting ends.
            holder.lock.withLock {
                var released = false
                for (id in ids) {
                    // An old count of 1 means the last observer of this id has just left.
                    if (holder.counts[id]-- == 1L) {
                        holder.needsSync = true
                        released = true
                    }
                }
                released || holder.needsSync || holder.forceSync
            }
        }
    }
}
