/*
 * Collection view over four kinds of backing structure, chosen by the kind byte. Kind 0 shows a
 * multimap's key-value entries; kinds 1, 2 and 3 show the values of an array-backed map, a compact
 * map or a plain AbstractMap. Each method switches on kind and forwards to the backing object, so
 * changes through the view change the map. Where a backing type has no matching call, the method
 * falls back to AbstractCollection, which works through iterator and size.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MapCollectionView extends AbstractCollection {
    /**
     * The backing object must have the type that kind expects, or the casts throw
     * ClassCastException; kinds above 3 take each method's default branch.
     */
    public final byte kind;
    public final Object backing;

    /**
     * Values view over a plain map, the same as passing kind 3.
     */
    public MapCollectionView(AbstractMap backing) {
        this.kind = 3; this.backing = backing;
    }

    public MapCollectionView(byte kind, Object object) {
        this.kind = kind; this.backing = object;
    }

    /**
     * Clears the whole backing structure, not only the view.
     */
    @Override
    public final void clear() {
        switch (kind) {
        case 0 -> {
            ((AbstractMultimap) this.backing).clear();
        }
        case 1 -> {
            ((ArrayBackedMap) backing).clear();
        }
        case 2 -> {
            ((CompactMap) backing).clear();
        }
        default -> {
            ((AbstractMap) this.backing).clear();
        }
        }
    }

    @Override
    public boolean contains(Object obj) {
        switch (kind) {
        // An entry is contained only if its key maps to a value collection holding its value;
        // anything that is not an entry is never contained.
        case 0 -> {
            boolean result;
            if (obj instanceof Map.Entry) {
                var entry = (Map.Entry) obj;
                Object key = entry.getKey();
                Object value = entry.getValue();
                Collection values = (Collection) ((AbstractMultimap) this.backing).asMap().get(key);
                result = values != null && values.contains(value);
            } else {
                result = false;
            }
            return result;
        }
        case 1 -> {
            return ((ArrayBackedMap) backing).containsValue(obj);
        }
        case 3 -> {
            return ((AbstractMap) this.backing).containsValue(obj);
        }
        // Kind 2 and unknown kinds use AbstractCollection's linear scan through iterator.
        default -> {
            return super.contains(obj);
        }
        }
    }

    @Override
    public boolean isEmpty() {
        return switch (kind) {
            case 3 -> ((AbstractMap) this.backing).isEmpty();
            // Other kinds use AbstractCollection's size() == 0, which goes through the size switch
            // below.
            default -> super.isEmpty();
        };
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
        case 0 -> {
            return ((AbstractMultimap) this.backing).entryIterator();
        }
        case 1 -> {
            return new ArrayMapIterator((ArrayBackedMap) backing, (byte) 0);
        }
        case 2 -> {
            CompactMap compact = (CompactMap) backing;

            // Once the compact map holds a delegate map, that map's own values iterator is used;
            // otherwise a CompactMapIterator in mode 2.
            Map map = compact.delegateOrNull();
            if (map != null) {
                return map.values().iterator();
            } else {
                return new CompactMapIterator(compact, (byte)2);
            }
        }
        default -> {
            return new ValueIterator(
                    (Iterator) ((AbstractMap) this.backing)
                            .entrySet()
                            .iterator()
            );
        }
        }
    }

    @Override
    public boolean remove(Object obj) {
        boolean removed = false;
        switch (kind) {
            case 0 -> {
                if (obj instanceof Map.Entry) {
                    var entry = (Map.Entry) obj;
                    removed = ((AbstractMultimap) this.backing).removeMapping(entry.getKey(), entry.getValue());
                }
                return removed;
            }
            case 3 -> {
                var map = (AbstractMap) this.backing;

                try {
                    // AbstractCollection.remove removes through the iterator; if that iterator
                    // does not support removal, the loop below removes through the map.
                    removed = super.remove(obj);
                } catch (UnsupportedOperationException ex) {
                    // Only the first entry in iteration order whose value matches is removed, and
                    // the loop breaks at once so iteration never resumes after the map changed;
                    // for {a=1, b=1}, remove(1) drops only the key seen first.
                    for (Object item : (Iterable) map.entrySet()) {
                        if (MediaUtil.equalsNullSafe(obj, ((Map.Entry) item).getValue())) {
                            map.remove(((Map.Entry) item).getKey());
                            removed = true;
                            break;
                        }
                    }
                }
                return removed;
            }
            default -> {
                return super.remove(obj);
            }
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        return switch (kind) {
            case 3 -> {
                Map map = (AbstractMap) this.backing;

                boolean removed;

                try {
                    // A null collection throws NullPointerException before anything is removed.
                    collection.getClass();
                    removed = super.removeAll((Collection)collection);
                } catch (UnsupportedOperationException ex) {
                    // Keys are gathered first and removed through the key set afterwards, since
                    // removing while iterating the entry set would disturb the iteration; {a=1,
                    // b=2, c=1} with removeAll([1]) removes a and c and returns true.
                    var set = new HashSet();

                    for (Object item : (Iterable) map.entrySet()) {
                        if (collection.contains(
                                ((Map.Entry) item).getValue())
                        ) {
                            set.add(((Map.Entry) item).getKey());
                        }
                    }
                    removed = map.keySet().removeAll(set);
                }
                yield removed;
            }
            default -> super.removeAll(collection);
        };
    }

    @Override
    public boolean retainAll(Collection collection) {
        return switch (kind) {
            case 3 -> {
                Map map = (AbstractMap) this.backing;

                boolean retained;

                try {
                    collection.getClass();
                    retained = super.retainAll((Collection)collection);
                } catch (UnsupportedOperationException ex) {
                    // Same gathering, but only matching keys are kept; {a=1, b=2} with
                    // retainAll([2]) leaves {b=2}.
                    var set = new HashSet();

                    for (Object item : (Iterable) map.entrySet()) {
                        if (collection.contains(
                                (((Map.Entry) item).getValue())
                        )) {
                            set.add(((Map.Entry) item).getKey());
                        }
                    }
                    retained = map.keySet().retainAll((Collection)set);
                }
                yield retained;
            }
            default -> super.retainAll(collection);
        };
    }

    @Override
    public final int size() {
        return switch (kind) {
            case 0 -> ((AbstractMultimap) this.backing).size();
            // Reads the map's count field directly.
            case 1 -> ((ArrayBackedMap) backing).count;
            case 2 -> ((CompactMap) backing).size();
            default -> ((AbstractMap) this.backing).size();
        };
    }
}
