package unnamed

internal class TimedSessionTracker {
    var pendingItem: SessionInfo? = null
    var lastTimeMs: Long? = null
    var lastSeenMs: Long? = null
    var armed: Boolean = false

    fun canRetry(
        timeMs: Long,
        nowMs: Long,
    ): Boolean {
        if (!armed) return false
        if (lastTimeMs == null || lastTimeMs != timeMs) return false
        // A retry needs at least 180000 ms since lastSeenMs; with no lastSeenMs there is no wait.
        if (lastSeenMs != null && nowMs - lastSeenMs!! < 180000L) return false
        return true
    }

    fun finish(
        name: String,
        skipRecord: Boolean,
    ) {
        // A different or missing pending item is left untouched
        if (pendingItem?.sessionName() != name) {
            return
        }

        // These cases drop the pending item without touching lastSeenMs, so they never start the
        // retry wait.
        if (pendingItem!!.isSkipped() || pendingItem!!.isDismissed() || skipRecord) {
            pendingItem = null
            return
        }

        lastSeenMs = pendingItem!!.timestampMs()
        pendingItem = null
    }
}
