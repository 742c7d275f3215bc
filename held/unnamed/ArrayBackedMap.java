/*
 * Adds Map views and bulk operations on top of the ff5 superclass, reading its fields n, c and e
 * directly. The key, value and entry views are built on first request, cached in fields and
 * returned as the same object on later calls. Bulk key checks and removals walk the argument and
 * call the superclass's containsKey or remove one key at a time. putAll grows arrays c and e
 * before inserting each entry through put.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayBackedMap extends ff5 implements Map {
    public fk keys;
    public hk valuesView;
    public dk entries;

    @Override
    public final Set entrySet() {
        dk backedSet = this.entries;
        if (backedSet == null) {
            backedSet = new dk(this, (byte) 0);
            this.entries = backedSet;
        }
        return backedSet;
    }

    /**
     * Returns false at the first key the superclass does not contain; an empty collection yields
     * true.
     */
    public final boolean containsAllKeys(Collection collection) {
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!super.containsKey(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports whether n changed across the removals, so absent or repeated keys change nothing and
     * an empty collection returns false.
     */
    public final boolean removeAllKeys(Collection collection) {
        int i = this.n;
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            super.remove(iterator.next());
        }
        return i != this.n;
    }

    @Override
    public final Set keySet() {
        fk keySet = this.keys;
        if (keySet == null) {
            keySet = new fk(this);
            this.keys = keySet;
        }
        return keySet;
    }

    @Override
    public final void putAll(Map from) {
        // Example: with n at 3 and five incoming entries, size is 8; if c is shorter, c grows to 8
        // slots and e to 16, keeping e twice the length of c.
        int i = this.n;
        int size = from.size() + i;
        int expectedSize = this.n;
        int[] hashes = this.c;
        if (hashes.length < size) {
            this.c = Arrays.copyOf(hashes, size);
            this.e = Arrays.copyOf(this.e, size * 2);
        }
        if (this.n == expectedSize) {
            for (Map.Entry entry : (Set<Map.Entry>) from.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            return;
        }
        ck.e();
    }

    @Override
    public final Collection values() {
        hk valuesCollection = this.valuesView;
        if (valuesCollection == null) {
            valuesCollection = new hk(this);
            this.valuesView = valuesCollection;
        }
        return valuesCollection;
    }

    public ArrayBackedMap(int capacity) {
        super(capacity);
    }
}
