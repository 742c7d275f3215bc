/*
 * Every update copies the backing array and returns a new instance, leaving this one unchanged.
 * The array's length is the list size, so there are no spare slots. Single-element growth past 32
 * becomes a TrieVector, built from a full 32-element array and a fresh 32-slot tail holding the
 * overflow. Bulk adds past the limit go through a VectorBuilder seeded with this array. Indices
 * are bounds-checked through DatabaseUtil before use.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import kotlin.collections.ArraysKt;

// Persistent list of up to 32 elements kept in one array; larger lists move to TrieVector
public final class SmallPersistentVector extends PersistentListBase {
   public final Object[] elements;
   public static final SmallPersistentVector EMPTY = new SmallPersistentVector(new Object[0]);

   public SmallPersistentVector(Object[] elements) {
      this.elements = elements;
      int length = elements.length;
   }

   @Override
   public final PersistentListBase insertAt(int index, Object element) {
      DatabaseUtil.checkPositionIndex(index, this.size());
      // Inserting at size is the same as appending, which also covers the switch to TrieVector.
      if (index == this.size()) {
         return this.append(element);
      } else if (this.size() < 32) {
         // Below 32 elements, the copy grows by one slot. Elements from index onward shift one
         // slot right, and the new element is written at index.
         Object[] copy = new Object[this.size() + 1];
         ArraysKt.t(index, 6, this.elements, copy);
         ArraysKt.copyInto(this.elements, copy, index + 1, index, this.size());
         copy[index] = element;
         return new SmallPersistentVector(copy);
      } else {
         // At 32 elements, the copy keeps 32 slots, so shifting elements index through 30 right
         // pushes the old last element out. That element is read from the original array into the
         // tail. For example, inserting at 0 gives copy[0] = element, copy[1..31] = old[0..30],
         // tail[0] = old[31], and size 33.
         Object[] copy = Arrays.copyOf(this.elements, this.elements.length);
         ArraysKt.copyInto(this.elements, copy, index + 1, index, this.size() - 1);
         copy[index] = element;
         Object last = this.elements[31];
         Object[] tail = new Object[32];
         tail[0] = last;
         return new TrieVector(this.size() + 1, 0, copy, tail);
      }
   }

   @Override
   public final PersistentListBase append(Object element) {
      // Below 32 elements, the array grows by one. At 32, the current array is passed unchanged
      // and the new element starts the tail.
      if (this.size() < 32) {
         Object[] elements = this.elements;
         Object[] copy = Arrays.copyOf(elements, this.size() + 1);
         copy[this.size()] = element;
         return new SmallPersistentVector(copy);
      } else {
         Object[] root = this.elements;
         Object[] tail = new Object[32];
         tail[0] = element;
         return new TrieVector(this.size() + 1, 0, root, tail);
      }
   }

   @Override
   public final PersistentListBase appendAll(Collection collection) {
      // If the combined size fits in 32, one larger copy is filled from the collection's iterator.
      // Otherwise a builder seeded with this vector handles the growth.
      if (this.size() + collection.size() <= 32) {
         Object[] copy = Arrays.copyOf(this.elements, this.size() + collection.size());
         Iterator iterator = collection.iterator();

         for (int index = this.size(); iterator.hasNext(); ++index) {
            Object element = iterator.next();
            copy[index] = element;
         }

         return new SmallPersistentVector(copy);
      } else {
         VectorBuilder builder = this.builder();
         builder.addAll(collection);
         return builder.build();
      }
   }

   @Override
   public final VectorBuilder builder() {
      return new VectorBuilder(this, (TrieVector) null, this.elements, 0);
   }

   @Override
   public final PersistentListBase filter(ElementPredicate predicate) {
      // Elements for which the predicate returns true are dropped. Nothing is copied until the
      // first match; after that, kept elements are compacted into the copy at newSize. For
      // example, removing b from [a, b, c, d] sets newSize to 1 at b, writes c and d at 1 and 2,
      // and trims to [a, c, d].
      int newSize = this.size();
      int size = this.size();
      int copied = 0;
      Object[] result = this.elements;

      for (int index = 0; index < size; ++index) {
         Object element = this.elements[index];
         Boolean matches = (Boolean) predicate.invoke(element);
         if (matches) {
            // First removed element: start compacting into a copy
            if (copied == 0) {
               copied = 1;
               result = Arrays.copyOf(this.elements, this.elements.length);
               newSize = index;
            }
         } else if (copied != 0) {
            result[newSize] = element;
            ++newSize;
         }
      }

      // If nothing matched, newSize still equals the size and the same instance is returned. If
      // every element was removed, the shared EMPTY is returned.
      if (newSize == this.size()) {
         return this;
      } else {
         return (PersistentListBase) (newSize == 0 ? EMPTY : new SmallPersistentVector(ArraysKt.copyOfRange(result, 0, newSize)));
      }
   }

   @Override
   public final Object get(int index) {
      DatabaseUtil.checkElementIndex(index, this.size());
      return this.elements[index];
   }

   @Override
   public final int getSize() {
      return this.elements.length;
   }

   @Override
   public final PersistentListBase removeAt(int index) {
      DatabaseUtil.checkElementIndex(index, this.size());
      // Removing the only element returns the shared EMPTY instead of a new zero-length vector.
      if (this.size() == 1) {
         return EMPTY;
      } else {
         Object[] elements = this.elements;
         // This copies the first size - 1 slots, then shifts the elements after index one slot
         // left. For example, removing index 1 from [a, b, c] gives [a, b], then c overwrites b,
         // giving [a, c].
         Object[] copy = Arrays.copyOf(elements, this.size() - 1);
         ArraysKt.copyInto(this.elements, copy, index, index + 1, this.size());
         return new SmallPersistentVector(copy);
      }
   }

   @Override
   public final PersistentListBase setAt(int index, Object element) {
      DatabaseUtil.checkElementIndex(index, this.size());
      Object[] elements = this.elements;
      // Even an unchanged value gets a new array and a new instance.
      Object[] copy = Arrays.copyOf(elements, elements.length);
      copy[index] = element;
      return new SmallPersistentVector(copy);
   }

   @Override
   public final int indexOf(Object element) {
      // The whole array is searched, since it holds exactly the list's elements.
      return ArraysKt.indexOf(this.elements, element);
   }

   @Override
   public final int lastIndexOf(Object element) {
      return ArraysKt.lastIndexOf(this.elements, element);
   }

   @Override
   public final ListIterator listIterator(int index) {
      DatabaseUtil.checkPositionIndex(index, this.size());
      // The iterator is bounded by size and may start at size itself, which is a valid position
      // index.
      return new ArrayIterator(this.elements, index, this.size());
   }
}
