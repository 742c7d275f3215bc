/*
 * SCTE-35 splice insert command holding an event id, a playback position in microseconds and a
 * read-only view of the component splice list.
 */
package unnamed;

import androidx.media3.extractor.metadata.scte35.SpliceCommand;

import java.util.Collections;
import java.util.List;

public final class SpliceInsertCommand extends SpliceCommand {
    public final List<Object> componentSpliceList;
    public final long programSplicePlaybackPositionUs;
    public final long spliceEventId;

    public SpliceInsertCommand(long spliceEventId, long programSplicePlaybackPositionUs, List list) {
        this.spliceEventId = spliceEventId;
        this.programSplicePlaybackPositionUs = programSplicePlaybackPositionUs;
        // Wraps the caller's list as a view without copying it, so later changes to that list show
        // through. A null list throws NullPointerException.
        this.componentSpliceList = Collections.unmodifiableList(list);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SCTE-35 SpliceInsertCommand { programSplicePts=");
        sb.append(this.spliceEventId);
        sb.append(", programSplicePlaybackPositionUs= ");
        return sb.append(this.programSplicePlaybackPositionUs).append(" }").toString();
    }
}
