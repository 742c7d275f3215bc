package unnamed

import kotlinx.coroutines.launch

class PendingRequestHandler : xp3(), kq4 {
    var pending: e82? = null

    lateinit var collector: ys3

    /**
     * Both H and Q0 drop any pending value via b without suspending.
     */
    override fun H() {
        cancelPending()
    }

    override fun Q0() {
        cancelPending()
    }

    override fun v(originalEvent: zp4, eventType: aq4, refinedEventTime: Long) {
        // Only the Main pass is handled.
        if (eventType != aq4.Main) return
        // Event type 4 emits the pending interaction, 5 ends it.
        when (originalEvent.f) {
            4 -> L0().launch { sendPending() }
            5 -> L0().launch { cancelPendingSuspend() }
        }
    }

    suspend fun sendPending() {
        // A second type-4 event emits nothing while a value is still pending.
        if (pending == null) {
            val next = e82()
            collector.a(next)
            pending = next
        }
    }

    suspend fun cancelPendingSuspend() {
        pending?.let { hover ->
            collector.a(f82(hover))
            // Pending is cleared only after its end has been emitted.
            pending = null
        }
    }

    fun cancelPending() {
        pending?.let { hover ->
            collector.b(f82(hover))
            pending = null
        }
    }
}
