package unnamed

import android.os.SystemClock

// Milliseconds since boot, including time spent in deep sleep.
object ElapsedRealtimeFunction : () -> Long {
    /**
     * Monotonic and unaffected by wall-clock changes, so fit for measuring intervals.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
