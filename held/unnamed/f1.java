/*
 * Abstract base for a map from keys to collections of values, built on a lazily created asMap
 * view. asMap, keySet and values2 each build their view once through a create method and cache it
 * in a transient field. createAsMap and createKeySet throw AssertionError here, so a subclass must
 * override them before asMap or keySet is used. equals, hashCode, toString, containsValue and
 * removeMapping delegate to asMap.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class f1 {
   public transient Map asMapView;
   public transient Collection entriesView;
   public transient Set keySetView;
   public transient Collection valuesView;

   public f1() {
   }

   public Map asMap() {
      Map map = this.asMapView;
      if (map == null) {
         map = this.createAsMap();
         this.asMapView = map;
      }

      return map;
   }

   public void clear() {
      throw new UnsupportedOperationException();
   }

   /**
    * Searches each value collection of asMap in turn, returning true at the first one that
    * contains value and false once the iterator runs out.
    */
   public boolean containsValue(Object value) {
      Iterator iterator = this.asMap().values().iterator();

      do {
         if (!iterator.hasNext()) {
            return false;
         }
      } while(!((Collection)iterator.next()).contains(value));

      return true;
   }

   public Map createAsMap() {
      throw new AssertionError("should never be called");
   }

   public Collection createValues() {
      return new MapCollectionView((byte) 0, this);
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         return other instanceof f1 && this.asMap().equals(((f1)other).asMap());
      }
   }

   public abstract Iterator entryIterator();

   public Set createKeySet() {
      throw new AssertionError("unreachable");
   }

   public Collection values2() {
      Collection values = this.valuesView;
      if (values == null) {
         values = this.createValues();
         this.valuesView = values;
      }

      return values;
   }

   @Override
   public final int hashCode() {
      return this.asMap().hashCode();
   }

   public Set keySet() {
      Set keys = this.keySetView;
      if (keys == null) {
         keys = this.createKeySet();
         this.keySetView = keys;
      }

      return keys;
   }

   /**
    * Removes one occurrence of value from the key's collection; a key with no collection gives
    * false without any change.
    */
   public boolean removeMapping(Object key, Object value) {
      Collection values = (Collection)this.asMap().get(key);
      return values != null && values.remove(value);
   }

   public abstract int size();

   public abstract Collection valuesForKey(Object key);

   @Override
   public final String toString() {
      return this.asMap().toString();
   }

   public f1(int ignored) {
   }
}
