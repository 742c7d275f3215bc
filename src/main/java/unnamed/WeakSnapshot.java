/*
 * Holds, in final fields, a weak reference, a map of values and a timestamp; the referent may be
 * collected while the map stays reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WeakSnapshot {
    public final WeakReference reference;
    public final Map values;
    public final long timestamp;

    public WeakSnapshot(WeakReference weakReference, Map map, long time) {
        this.reference = weakReference;
        this.values = map;
        this.timestamp = time;
    }
}
