package unnamed

class TimedSessionTracker {
    @JvmField var pendingBreak: SessionInfo? = null
    @JvmField var current: Long? = null
    @JvmField var lastBreakAt: Long? = null
    @JvmField var playbackAllowed: Boolean = false

    fun canRetry(
        timeMs: Long,
        nowMs: Long,
    ): Boolean {
        if (!playbackAllowed) return false
        if (current == null || current != timeMs) return false
        // A retry needs at least 180000 ms since lastBreakAt; with no lastBreakAt there is no wait.
        if (lastBreakAt != null && nowMs - lastBreakAt!! < 180000L) return false
        return true
    }

    fun complete(
        name: String?,
        skipRecord: Boolean,
    ) {
        // A different or missing pending item is left untouched
        if (pendingBreak == null || pendingBreak?.id != name) {
            return
        }

        // These cases drop the pending item without touching lastBreakAt, so they never start the
        // retry wait.
        if (!pendingBreak!!.started || skipRecord) {
            pendingBreak = null
            return
        }

        lastBreakAt = pendingBreak!!.startedAt
        pendingBreak = null
    }
}
