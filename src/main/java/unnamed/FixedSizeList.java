package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A read-only list iterator over a fixed number of elements, each read through {@link #getAt}.
 * The position starts where the constructor puts it and moves one step per next or previous;
 * the list can't be changed through it.
 */
public abstract class FixedSizeList implements ListIterator<Object> {
    private final int size;
    private int position;

    public FixedSizeList(int size, int position) {
        if (position < 0 || position > size) {
            throw new IndexOutOfBoundsException("position " + position + " outside 0.." + size);
        }
        this.size = size;
        this.position = position;
    }

    /** The element at index, for 0 <= index < size. */
    public abstract Object getAt(int index);

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return getAt(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return getAt(--position);
    }

    @Override
    public final int previousIndex() {
        return position - 1;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
