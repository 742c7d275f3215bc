/*
 * Wraps a media3 Timeline and marks every period it returns as a placeholder. Periods of dynamic
 * windows are also reset with no ad playback state.
 */
package unnamed;

public final class DefaultWindowTimeline extends androidx.media3.exoplayer.source.ForwardingTimeline {
    public final androidx.media3.common.Timeline.Window window;

    public DefaultWindowTimeline(androidx.media3.common.Timeline timelineView) {
        super(timelineView);
        // A reused scratch window, so getPeriod does not allocate a new window on each call.
        this.window = new androidx.media3.common.Timeline.Window();
    }

    @Override
    public final androidx.media3.common.Timeline.Period getPeriod(int i, androidx.media3.common.Timeline.Period source, boolean z) {
        androidx.media3.common.Timeline timelineView = this.timeline;
        androidx.media3.common.Timeline.Period period = timelineView.getPeriod(i, source, z);
        // The window is fetched with a default position projection of zero, only to read
        // isDynamic.
        if (timelineView.getWindow(period.windowIndex, this.window, 0L).isDynamic) {
            period.set(source.id, source.uid, source.windowIndex, source.durationUs, source.positionInWindowUs, androidx.media3.common.AdPlaybackState.NONE, true);
        } else {
            period.isPlaceholder = true;
        }
        return period;
    }
}
