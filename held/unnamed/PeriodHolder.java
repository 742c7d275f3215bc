package unnamed;

/**
 * State for one period: its window index, a sequence number, and an id that is kept only when
 * grouped.
 */
public final class PeriodHolder {
    public final AdPlaybackTracker tracker;
    public final String uid;
    public Key2 adPeriodId;
    public long sequenceNumber;
    public boolean created;
    public boolean active;
    public int windowIndex;

    public PeriodHolder(AdPlaybackTracker tracker, String uid, int windowIndex, Key2 id) {
        this.tracker = tracker;
        this.uid = uid;
        this.windowIndex = windowIndex;
        long sequenceNumber;
        if (id == null) {
            // -1 means there is no sequence number. isReusableFor then returns false for every key
            // that carries an id.
            sequenceNumber = -1;
        } else {
            sequenceNumber = id.sequenceNumber;
        }
        this.sequenceNumber = sequenceNumber;
        if (id != null && id.isGrouped()) {
            this.adPeriodId = id;
        }
    }

    /**
     * Returns true when the key lies after this holder. A key without an id is compared by window
     * index only. Otherwise the sequence number is checked first, then the period index, then the
     * group and index within the group.
     */
    public final boolean isReusableFor(Token key) {
        Key2 id = key.periodId;
        TimelineView timeline = key.timeline;
        if (id == null) {
            return this.windowIndex != key.windowIndex;
        }
        long sequenceNumber = this.sequenceNumber;
        if (sequenceNumber == -1) {
            return false;
        }
        if (id.sequenceNumber > sequenceNumber) {
            return true;
        }
        Key2 current = this.adPeriodId;
        if (current == null) {
            return false;
        }
        int currentGroup = current.groupIndex;
        int periodIndex = timeline.indexOfPeriod(id.periodUid);
        int currentPeriodIndex = timeline.indexOfPeriod(current.periodUid);
        // An earlier sequence number or an earlier period is never accepted.
        if (id.sequenceNumber < current.sequenceNumber || periodIndex < currentPeriodIndex) {
            return false;
        }
        // Same period: a grouped id must be in a later group, or in the same group at a later
        // indexInGroup. An ungrouped id is rejected when its nextGroupIndex is set and not beyond
        // the current group.
        if (periodIndex <= currentPeriodIndex) {
            if (id.isGrouped()) {
                int group = id.groupIndex;
                int indexInGroup = id.indexInGroup;
                return group > currentGroup || (group == currentGroup && indexInGroup > current.indexInGroup);
            }
            int nextGroup = id.nextGroupIndex;
            if (nextGroup != -1 && nextGroup <= currentGroup) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves windowIndex from timeline to newTimeline. It returns false and stores -1 when no
     * period of the old window survives. It also returns false when the period of adPeriodId is
     * gone.
     */
    public final boolean resolveWindowIndex(TimelineView timeline, TimelineView newTimeline) {
        int newWindowIndex = this.windowIndex;
        if (newWindowIndex < timeline.getWindowCount()) {
            AdPlaybackTracker adPlaybackStateUpdater = this.tracker;
            PeriodInfo period = adPlaybackStateUpdater.periodStates;
            // The period object belongs to tracker and is shared. getWindow fills it, and its
            // first and last indexes must be read before it is reused.
            timeline.getWindow(newWindowIndex, period);
            newWindowIndex = -1;
            // Find the first period of the old window that still exists in the new timeline
            for (int i = period.firstIndex; i <= period.lastIndex; i++) {
                int periodIndex = newTimeline.indexOfPeriod(timeline.getUidOfPeriod(i));
                if (periodIndex != -1) {
                    newWindowIndex = newTimeline.getPeriod(periodIndex, adPlaybackStateUpdater.windowStates, false).windowIndex;
                    break;
                }
            }
        } else if (newWindowIndex >= newTimeline.getWindowCount()) {
            newWindowIndex = -1;
        }
        this.windowIndex = newWindowIndex;
        if (newWindowIndex == -1) {
            return false;
        }
        Key2 id = this.adPeriodId;
        return id == null || newTimeline.indexOfPeriod(id.periodUid) != -1;
    }
}
