package unnamed

/** The Auto-DJ's log of tracks ended early (skips, interruptions), newest last, at most 100. */
class EventLog(private val ratings: ConditionMapper) {
    val events = ArrayDeque<Pair<Long, PlaybackEndReason>>()

    @Synchronized
    fun record(reason: PlaybackEndReason) {
        events.addLast(System.currentTimeMillis() to reason)
        while (events.size > 100) events.removeFirst()
    }

}
