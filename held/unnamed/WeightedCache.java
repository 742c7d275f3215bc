/*
 * Holds two untyped slots whose meaning depends on the method: snapshot reads target as an
 * ItemList and tag as its selected item, while write reads tag as a SizedCache and target as a
 * RecursiveWalker. Callers must set the slots to match the method they then call, or the casts
 * throw. write keeps entries of up to the cache's maximum size and hands larger ones on to the
 * walker.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WeightedCache {

    public Object target;

    public Object tag;

    public long counter;

    public WeightedCache() {
        this.counter = 0L;
        // The no-argument constructor starts with the empty list and no selection, which snapshot
        // accepts.
        this.target = ItemList.EMPTY;
        this.tag = null;
    }

    public StateSnapshot snapshot() {
        Object selected;
        // When the list is non-empty and a selection is set, the selection must be in the list; an
        // empty list or null selection skips the check.
        if (!((ItemList) this.target).isEmpty() && (selected = this.tag) != null) {
            Checks.check(((ItemList) this.target).indexOf(selected) != -1);
        }
        return new StateSnapshot(this);
    }

    public void write(KeyWithExtras keyWithExtras, ErrorInfo errorInfo, Map map, long entrySize) {
        SizedCache cache = (SizedCache) this.tag;
        long maxSize = cache.maxSize;
        Map entries = (LinkedHashMap) cache.map;
        // With maxSize 100, a 40-unit entry is stored and the old entry for that key, if any, has
        // its size taken back out; a 150-unit entry is never stored.
        if (entrySize <= maxSize) {
            CacheEntry cacheEntry = new CacheEntry(errorInfo, map, entrySize);
            Object previous = entries.put(keyWithExtras, cacheEntry);
            long currentSize = cache.currentSize();
            // The new entry's size is added before the replaced entry's size is removed, so the
            // running size is correct once both steps are done.
            cache.size = cache.sizeOf(keyWithExtras, cacheEntry) + currentSize;
            if (previous != null) {
                cache.size = cache.currentSize() - cache.sizeOf(keyWithExtras, previous);
                cache.entryRemoved(keyWithExtras, previous, cacheEntry);
            }
            // Trimming after every insert evicts entries until the total fits within maxSize
            // again.
            cache.trimToSize(cache.maxSize);
            return;
        }
        // Too large to cache: drop any old entry and pass it on.
        Object removed = entries.remove(keyWithExtras);
        if (removed != null) {
            cache.size = cache.currentSize() - cache.sizeOf(keyWithExtras, removed);
            cache.entryRemoved(keyWithExtras, removed, null);
        }
        ((RecursiveWalker) this.target).walk(keyWithExtras, errorInfo, map, entrySize);
    }

    /**
     * Unlike the no-argument constructor, this one leaves target and tag null and counter 0, so
     * snapshot or write will fail until the slots are set.
     */
    public WeightedCache(int i) {
    }
}
