/*
 * Holds a media metadata entry made of an ordered list of time segments. The constructor checks,
 * in list order, that no segment starts before the previous one ends, and passes the negated
 * result to checkArgument. Equality, hashing and the text form all come from the list.
 */
package unnamed;

import java.util.ArrayList;
import androidx.media3.common.Metadata;

public final class SlowMotionSegments implements Metadata.Entry {
    public final ArrayList segments;

    public SlowMotionSegments(ArrayList arrayList) {
        this.segments = arrayList;
        boolean z = false;
        // For example, [0-100, 100-200] passes because 100 is not below 100, while [0-100, 50-150]
        // sets the flag; empty and one-item lists skip the walk.
        if (!arrayList.isEmpty()) {
            long j = ((TimeSegment) arrayList.get(0)).endTimeMs;
            for (int i = 1; i < arrayList.size(); i++) {
                if (((TimeSegment) arrayList.get(i)).startTimeMs < j) {
                    z = true;
                    break;
                }
                // Only the previous segment's end is compared, so the check relies on the list
                // being ordered by start time.
                j = ((TimeSegment) arrayList.get(i)).endTimeMs;
            }
        }
        Preconditions2.checkArgument(!z);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never compares equal.
        return obj != null && SlowMotionSegments.class == obj.getClass() && this.segments.equals(((SlowMotionSegments) obj).segments);
    }

    public int hashCode() {
        return this.segments.hashCode();
    }

    public String toString() {
        return "SlowMotion: segments=" + this.segments;
    }
}
