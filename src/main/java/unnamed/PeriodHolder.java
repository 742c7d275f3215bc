/*
 * Tracks one playback session for analytics, keyed by a window index, a window sequence number
 * kept in requestedPositionUs, and a MediaPeriodId kept only for ads. isReusableFor checks whether
 * an event time lies beyond what this session covers. resolveWindowIndex moves the session onto a
 * new timeline and reports whether it is still valid. Both methods read the window and period
 * scratch objects held by the shared AdPlaybackTracker.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public final class PeriodHolder {
    public final AdPlaybackTracker periodQueue;
    public final String id;
    public MediaPeriodId mediaPeriodId;
    public long requestedPositionUs;
    public boolean prepared;
    public boolean released;
    public int windowIndex;

    public PeriodHolder(AdPlaybackTracker tracker, String uid, int windowIndex, MediaPeriodId id) {
        this.periodQueue = tracker;
        this.id = uid;
        this.windowIndex = windowIndex;
        long sequenceNumber;
        // Without a period id, the sequence number is -1; only an ad id is kept as mediaPeriodId.
        if (id == null) {
            sequenceNumber = -1;
        } else {
            sequenceNumber = id.windowSequenceNumber;
        }
        this.requestedPositionUs = sequenceNumber;
        if (id != null && id.isAd()) {
            this.mediaPeriodId = id;
        }
    }

    public final boolean isReusableFor(EventTime key) {
        MediaPeriodId id = key.mediaPeriodId;
        Timeline timeline = key.timeline;
        if (id == null) {
            // An event without a period id is compared only by window index; true when the indices
            // differ.
            return this.windowIndex != key.windowIndex;
        }
        long sequenceNumber = this.requestedPositionUs;
        // An unknown sequence number never counts as passed.
        if (sequenceNumber == -1) {
            return false;
        }
        // A later window sequence means this session is behind the event.
        if (id.windowSequenceNumber > sequenceNumber) {
            return true;
        }
        MediaPeriodId current = this.mediaPeriodId;
        // A content session with no ad id goes no further than the sequence check.
        if (current == null) {
            return false;
        }
        int currentGroup = current.adGroupIndex;
        int periodIndex = timeline.getIndexOfPeriod(id.periodUid);
        int currentPeriodIndex = timeline.getIndexOfPeriod(current.periodUid);
        // An event in an earlier window sequence or earlier period is not past this ad.
        if (id.windowSequenceNumber < current.windowSequenceNumber || periodIndex < currentPeriodIndex) {
            return false;
        }
        if (periodIndex <= currentPeriodIndex) {
            // In the same period, ads compare by group and then by index; an ad at group 1, index
            // 0 is passed by an event at group 1, index 1.
            if (id.isAd()) {
                int group = id.adGroupIndex;
                int indexInGroup = id.adIndexInAdGroup;
                return group > currentGroup || (group == currentGroup && indexInGroup > current.adIndexInAdGroup);
            }
            int nextGroup = id.nextAdGroupIndex;
            // Content whose next ad group is at or before this ad's group still comes before the
            // ad.
            if (nextGroup != -1 && nextGroup <= currentGroup) {
                return false;
            }
        }
        // Reached for a later period or for content after this ad's group.
        return true;
    }

    public final boolean resolveWindowIndex(Timeline timeline, Timeline newTimeline) {
        int newWindowIndex = this.windowIndex;
        // While the window exists in the old timeline, its periods are looked up in the new one.
        // This overwrites the tracker's shared Window and Period objects.
        if (newWindowIndex < timeline.getWindowCount()) {
            AdPlaybackTracker adPlaybackStateUpdater = this.periodQueue;
            Timeline.Window period = adPlaybackStateUpdater.periodStates;
            timeline.getWindow(newWindowIndex, period);
            newWindowIndex = -1;
            // Find the first period of the old window that still exists in the new timeline
            for (int i = period.firstPeriodIndex; i <= period.lastPeriodIndex; i++) {
                int periodIndex = newTimeline.getIndexOfPeriod(timeline.getUidOfPeriod(i));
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
        MediaPeriodId id = this.mediaPeriodId;
        // An ad session also needs its period to be present in the new timeline.
        return id == null || newTimeline.getIndexOfPeriod(id.periodUid) != -1;
    }
}
