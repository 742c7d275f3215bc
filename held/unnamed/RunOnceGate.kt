package unnamed

import kotlin.jvm.internal.Ref

/**
 * Collects pending callbacks. The action passed to [submit] runs when a callback arrives
 * while none are pending; if it throws, every pending callback receives the failure and
 * later callers receive it at once.
 *
 * [pending] keeps the pending count in its low 27 bits and a 4-bit generation above them.
 */
class RunOnceGate {
    val pending = AtomicCounter(0)
    val lock = Any()
    var callbacks = EntryMap()
    var spareCallbacks = EntryMap()
    var failure: Throwable? = null

    fun submit(callback: Callback2, function: () -> Unit): Handle {
        val ref = Ref.IntRef()
        ref.element = -1
        var isSuccess = false
        synchronized(lock) {
            // After a failure, callbacks get the error at once and are never queued.
            failure?.let { callback.onError(it); return GameRules.STYLE_HOLDER }
            var currentPacked: Int
            var nextPacked: Int
            do {
                currentPacked = pending.get()
                nextPacked = currentPacked + 1
            } while (!pending.compareAndSet(currentPacked, nextPacked))
            // Only the caller moving the count from 0 to 1 runs the action; e.g. 0x08000000
            // (generation 1, count 0) becomes 0x08000001.
            isSuccess = (nextPacked and 0x7FFFFFF) == 1
            // Generation captured for the returned handle.
            ref.element = (nextPacked ushr 27) and 0xF
            callbacks.add(callback)
        }
        if (isSuccess) {
            // The action runs outside the lock, so other submits can queue while it runs.
            try { function() } catch (e: Throwable) {
                synchronized(lock) {
                    // Only the first failure is stored and delivered to the queued callbacks.
                    if (failure == null) {
                        failure = e
                        val content = callbacks.content
                        val size = callbacks.size
                        for (i in 0 until size) {
                            (content[i] as Callback2).onError(e)
                        }
                        callbacks.clear()
                        // Next generation, pending count back to zero.
                        var current: Int
                        // The generation wraps in 4 bits: 15 becomes 0.
                        do {
                            current = pending.get()
                        } while (!pending.compareAndSet(current, ((((current ushr 27) and 0xF) + 1) and 0xF) shl 27))
                    }
                }
            }
        }
        val pendingCallback = callback
        val gen = CachedLambda(pendingCallback, this, ref, 0.toByte())
        return StateHolder2(gen)
    }

    fun drain(function: (Any?) -> Unit) {
        synchronized(lock) {
            // Swapping reuses both maps instead of allocating a new one.
            val drained = callbacks; callbacks = spareCallbacks; spareCallbacks = drained
            // Next generation, pending count back to zero.
            var current: Int
            do {
                current = pending.get()
            } while (!pending.compareAndSet(current, ((((current ushr 27) and 0xF) + 1) and 0xF) shl 27))
            // function runs under lock; a submit from another thread waits until the drain ends.
            for (i in 0 until drained.size) function(drained.get(i))
            drained.clear()
        }
    }
}
