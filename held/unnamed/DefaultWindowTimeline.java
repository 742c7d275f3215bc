package unnamed;

public final class DefaultWindowTimeline extends ForwardingTimeline {
    public final PeriodInfo window;

    public DefaultWindowTimeline(TimelineView timelineView) {
        super(timelineView);
        this.window = new PeriodInfo();
    }

    @Override
    public final TimelinePeriod getPeriod(int i, TimelinePeriod source, boolean z) {
        TimelineView timelineView = this.timeline;
        TimelinePeriod period = timelineView.getPeriod(i, source, z);
        // The shared window object is overwritten on each call; a dynamic window gets the source's
        // fields with empty ad info, and any other period is only marked as a placeholder.
        if (timelineView.getWindow(period.windowIndex, this.window, 0L).isDynamic()) {
            period.set(source.id, source.uid, source.windowIndex, source.durationUs, source.positionInWindowUs, AdInfo.empty, true);
        } else {
            period.isPlaceholder = true;
        }
        return period;
    }
}
