/*
 * Forwards each media source and timeline result to the owning EventSource's dispatch, together
 * with the argument fixed at construction.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public final class EventForwarder implements ResultCallback2 {
    public final EventSource owner;
    public final Object argument;

    public EventForwarder(EventSource eventSource, Object obj) {
        this.owner = eventSource;
        this.argument = obj;
    }

    @Override // unnamed.ResultCallback2
    public final void onResult(MediaSource resultData, Timeline timelineView) {
        this.owner.dispatch(this.argument, resultData, timelineView);
    }
}
