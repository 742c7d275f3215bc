/*
 * Presents a CompactHashMap as a Set. Each operation goes to the map's backing java.util.Map when
 * backingMap() returns one; otherwise it works on the map's own compact arrays. The view holds
 * only a reference to the map, so changes made through the view show in the map and the reverse.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

// Set view of a CompactHashMap: kind 0 shows its entries, any other kind its keys
public final class MapView extends AbstractSet {
   public final byte kind;
   public final CompactHashMap map;

   public MapView(CompactHashMap map, byte kind) {
      this.kind = kind;
      this.map = map;
   }

   /**
    * Both kinds clear the whole map, because removing every entry and removing every key both
    * empty it.
    */
   @Override
   public final void clear() {
      byte kind = this.kind;
      CompactHashMap map = this.map;
      switch (kind) {
         case 0:
            map.clear();
            return;
         default:
            map.clear();
            return;
      }
   }

   @Override
   public final boolean contains(Object element) {
      byte kind = this.kind;
      CompactHashMap map = this.map;
      switch (kind) {
         case 0: {
            // Once the map has handed its contents to a backing Map, the check goes to that map's
            // entry set.
            Map backing = map.backingMap();
            boolean contains;
            if (backing != null) {
               contains = backing.entrySet().contains(element);
            } else {
               if (element instanceof Map.Entry) {
                  Map.Entry entry = (Map.Entry) element;
                  // An entry matches only when its key is present and the value stored in that
                  // key's slot equals the entry's value, with nulls compared safely. For example,
                  // a map holding a=1 contains a=1 but not a=2.
                  int index = map.indexOf(entry.getKey());
                  if (index != -1 && MediaUtil.equalsNullSafe(map.valueArray()[index], entry.getValue())) {
                     return true;
                  }
               }

               contains = false;
            }

            return contains;
         }
         default:
            return map.containsKey(element);
      }
   }

   @Override
   public final Iterator iterator() {
      byte kind = this.kind;
      CompactHashMap map = this.map;
      switch (kind) {
         case 0: {
            Map backing = map.backingMap();
            // Without a backing map, the compact arrays are iterated. The byte given to
            // CompactHashMapIterator picks what each step yields: 1 here for entries and 0 in the
            // key branch below.
            return backing != null ? backing.entrySet().iterator() : new CompactHashMapIterator(map, (byte) 1);
         }
         default: {
            Map backing = map.backingMap();
            return backing != null ? backing.keySet().iterator() : new CompactHashMapIterator(map, (byte) 0);
         }
      }
   }

   @Override
   public final boolean remove(Object element) {
      byte kind = this.kind;
      boolean removed = false;
      CompactHashMap map = this.map;
      switch (kind) {
         case 0: {
            Map backing = map.backingMap();
            if (backing != null) {
               removed = backing.entrySet().remove(element);
            } else if (element instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry) element;
               // When isSealed() is true, nothing is removed and the result stays false.
               if (!map.isSealed()) {
                  int mask = map.hashOfTable();
                  Object key = entry.getKey();
                  Object value = entry.getValue();
                  Object table = map.table;
                  Objects.requireNonNull(table);
                  // The entry is looked up by both key and value, and a result of -1 means no slot
                  // matched the pair.
                  int index = HashTables.remove(key, value, mask, table, map.entryArray(), map.keyArray(), map.valueArray());
                  if (index != -1) {
                     // The removed slot is taken out of the table before the size drops by one.
                     map.removeEntry(index, mask);
                     map.sizeCount--;
                     // bump the modification count
                     map.modCount += 32;
                     removed = true;
                  }
               }
            }

            return removed;
         }
         default: {
            Map backing = map.backingMap();
            if (backing != null) {
               removed = backing.keySet().remove(element);
            } else if (map.lookupValue(element) != CompactHashMap.ABSENT) {
               removed = true;
            }

            return removed;
         }
      }
   }

   @Override
   public final int size() {
      // Both kinds report the map's size, because each key has exactly one entry.
      byte kind = this.kind;
      CompactHashMap map = this.map;
      switch (kind) {
         case 0:
            return map.size();
         default:
            return map.size();
      }
   }
}
