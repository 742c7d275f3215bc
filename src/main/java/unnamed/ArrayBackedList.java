/*
 * The array is stored by reference, so later writes to it show through the list. The size is fixed
 * from its length at construction, and EMPTY is one shared zero-length instance.
 */
package unnamed;

// Read-only list view over an Object[] array
public final class ArrayBackedList extends FixedSizeList {
   public final Object[] elements;
   public static final ArrayBackedList EMPTY = new ArrayBackedList(new Object[0]);

   public ArrayBackedList(Object[] elements) {
      super(elements.length, 0);
      this.elements = elements;
   }

   @Override
   public final Object getAt(int index) {
      return this.elements[index];
   }
}
