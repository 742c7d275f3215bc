/*
 * Walks a HybridMap's entries in two phases. It first reads the indexed entries list by position,
 * then reads the backing map through an entry-set iterator. remove() deletes from whichever phase
 * the last next() came from.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator {
    public boolean canRemove;
    public Iterator entrySetIterator;
    public final HybridMap map;
    public int index;

    public MapEntryIterator(HybridMap to) {
        this.map = to;
        this.index = -1;
    }

    /**
     * The entry-set iterator is created only when first needed, then cached so that both phases
     * continue from the same point.
     */
    public final Iterator entrySetIterator() {
        Iterator it = this.entrySetIterator;
        if (it == null) {
            Map map = this.map.backing;
            it = map.entrySet().iterator();
            this.entrySetIterator = it;
        }
        return it;
    }

    @Override
    public final boolean hasNext() {
        if (this.index + 1 < this.map.entries.size()) {
            return true;
        }
        Map map = this.map.backing;
        if (map.isEmpty()) {
            return false;
        }
        return entrySetIterator().hasNext();
    }

    @Override
    public final Object next() {
        this.canRemove = true;
        // The index keeps growing past the list size. Once it is past that size, next delegates to
        // the backing iterator.
        int i = this.index + 1;
        this.index = i;
        if (i < this.map.entries.size()) {
            return (Map.Entry) this.map.entries.get(this.index);
        }
        return (Map.Entry) entrySetIterator().next();
    }

    @Override
    public final void remove() {
        int i;
        // Calling remove before next, or twice in a row, only logs a warning and returns without
        // throwing.
        if (!this.canRemove) {
            Logger2.warn("remove() was called before next()");
            return;
        }
        this.canRemove = false;
        i = HybridMap.SERIAL;
        this.map.checkMutable();
        int i2 = this.index;
        if (i2 < this.map.entries.size()) {
            // This post-decrement removes at the current index and then steps back one, so the
            // next call lands on the entry that shifted in. For example, removing at 2 leaves
            // index 1, and next reads slot 2 again.
            this.map.removeAt(this.index--);
        } else {
            entrySetIterator().remove();
        }
    }
}
