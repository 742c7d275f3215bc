/*
 * Holds a fixed sequence of objects twice: in order in elements, for iteration, copying and list
 * views, and scattered in a separate open-addressing table, for membership tests. The size, the
 * table mask and the hash code are supplied by the creator and stored as given. The class only
 * reads them and never rebuilds or checks the table against the elements.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableArrayList extends BackupPartSet {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final ImmutableArrayList EMPTY;
    public final transient Object[] elements;
    public final transient int hash;
    /**
     * contains stops probing only at a null slot, so it needs at least one null slot here.
     */
    public final transient Object[] table;
    /**
     * ANDed with every probe index to keep it inside the table; with an 8-slot table and mask 7,
     * index 9 wraps to 1.
     */
    public final transient int mask;
    /**
     * Only the first count entries of elements are used by size, copying and views.
     */
    public final transient int count;

    static {
        Object[] empty = EMPTY_ARRAY;
        // Both arrays are the shared zero-length array, so contains on EMPTY returns false without
        // probing.
        EMPTY = new ImmutableArrayList(empty, empty, 0, 0, 0);
    }

    public ImmutableArrayList(Object[] elements, Object[] table, int hash, int mask, int count) {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.mask = mask;
        this.count = count;
    }

    @Override
    public final ArrayView asList() {
        Object[] elements = this.elements;
        return ArrayView.fromArray(this.count, elements);
    }

    @Override
    public final int copyIntoArray(int offset, Object[] target) {
        Object[] elements = this.elements;
        int count = this.count;
        // Returns the next free position in target; copying 4 elements at offset 3 fills slots 3
        // to 6 and returns 7.
        System.arraycopy(elements, 0, target, offset, count);
        return offset + count;
    }

    // Open-addressing lookup: probes the table until an empty slot is hit.
    @Override
    public final boolean contains(Object obj) {
        // null is never reported as a member.
        if (obj != null) {
            Object[] table = this.table;
            if (table.length != 0) {
                int index = Animations.hashIndex(obj);
                while (true) {
                    // Masking inside the loop lets index++ run past the last slot and wrap back to
                    // 0.
                    index &= this.mask;
                    Object candidate = table[index];
                    // An empty slot ends the probe chain, so obj was never placed in the table.
                    if (candidate == null) {
                        return false;
                    }
                    if (candidate.equals(obj)) {
                        return true;
                    }
                    index++;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Returned as stored, without looking at the elements.
        return this.hash;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final ElementIterator listIterator2() {
        return listView().listIterator(0);
    }

    @Override
    public final Iterator iterator() {
        return listIterator2();
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalArrayEnd() {
        return this.count;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }
}
