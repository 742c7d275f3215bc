/*
 * Immutable span holding a start, a duration, a derived end and an immutable copy of a list.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class TimeSpan {
    public final long durationMs;
    public final long endMs;
    public final ImmutableList items;
    public final long startMs;

    public TimeSpan(long start, long duration, List list) {
        this.items = ImmutableList.copyOf(list);
        this.startMs = start;
        this.durationMs = duration;
        // The value -9223372036854775807 in either input carries over to endMs; otherwise start
        // 1000 and duration 500 give 1500.
        this.endMs = (start == -9223_37203685_47758_07L || duration == -9223_37203685_47758_07L) ? -9223_37203685_47758_07L : start + duration;
    }
}
