package unnamed;

/**
 * Immutable holder for a segment's track group, duration in microseconds and timeline.
 */
public final class TimelineSegment extends ResponseBody {
    public final long durationUs;
    public final ContentType trackGroup;
    public final Buffer2 timeline;

    public TimelineSegment(ContentType contentType, long durationUs, Buffer2 buffer2) {
        this.trackGroup = contentType;
        this.durationUs = durationUs;
        this.timeline = buffer2;
    }

    @Override // unnamed.ResponseBody
    public final SourceHandle getTimeline() {
        // The Buffer2 is returned as the SourceHandle the base type expects.
        return this.timeline;
    }

    @Override // unnamed.ResponseBody
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override // unnamed.ResponseBody
    public final ContentType getTrackGroup() {
        return this.trackGroup;
    }
}
