/*
 * A Set view over a Map, with the kind byte choosing how it behaves. Kind 1 treats each element as
 * a Map.Entry and sends add, remove, contains and clear to the backing map cast to xj5. Other
 * kinds use the AbstractSet defaults for those four operations. Iteration and size also depend on
 * kind: kind 0 reads the map as jk, and every other kind reads it as xj5. The map is held, not
 * copied, so changes made through the set appear in the map and changes to the map appear in the
 * set.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class BackedSet extends AbstractSet {
    public byte kind;
    public final Map backingMap;

    public BackedSet(Map map, byte b) {
        this.kind = b;
        this.backingMap = map;
    }

    @Override
    public boolean add(Object obj) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                // contains compares the value as well as the key. So an entry whose key is already
                // mapped to a different value is not rejected here, and g is still called with the
                // new pair.
                if (contains(entry)) {
                    return false;
                }
                ((xj5) this.backingMap).g((Comparable) entry.getKey(), entry.getValue());
                return true;
            default:
                return super.add(obj);
        }
    }

    @Override
    public void clear() {
        switch (this.kind) {
            case 1:
                ((xj5) this.backingMap).clear();
                return;
            default:
                super.clear();
                return;
        }
    }

    @Override
    public boolean contains(Object obj) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                Object obj2 = ((xj5) this.backingMap).get(entry.getKey());
                Object value = entry.getValue();
                // Null-tolerant equality: a null value matches only a null lookup result for a key
                // that is present.
                if (obj2 == null) {
                    return value == null && this.backingMap.containsKey(entry.getKey());
                }
                // The identity test comes first and short-cuts equals when both references are the
                // same object.
                return obj2 == value || obj2.equals(value);
            default:
                return super.contains(obj);
        }
    }

    @Override
    public Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new gk((jk) this.backingMap);
            default:
                return new zj5((xj5) this.backingMap);
        }
    }

    @Override
    public boolean remove(Object obj) {
        switch (this.kind) {
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                // An entry is removed only when both key and value match. An entry with the right
                // key but a different value returns false and leaves the map unchanged.
                if (!contains(entry)) {
                    return false;
                }
                ((xj5) this.backingMap).remove(entry.getKey());
                return true;
            default:
                return super.remove(obj);
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                // Kind 0 reads the size straight from the jk field n instead of calling size().
                return ((jk) this.backingMap).n;
            default:
                return ((xj5) this.backingMap).size();
        }
    }

    /**
     * The int argument is ignored, and this constructor always builds a kind-1 set.
     */
    public BackedSet(xj5 map, int i) {
        this((Map) map, (byte) 1);
    }
}
