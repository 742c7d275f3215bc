package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An unmodifiable view of the elements of {@link #first} that {@link #second} also contains, in
 * the order of {@link #first} (what Guava's Sets.intersection gives); FilteringIterator walks it.
 */
public final class SourceHolder extends AbstractSet {
    public final Set first;
    public final Set second;

    public SourceHolder(Set first, Set second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Iterator iterator() {
        return new FilteringIterator(this);
    }

    @Override
    public int size() {
        int size = 0;
        for (Object element : first) {
            if (second.contains(element)) {
                size++;
            }
        }
        return size;
    }

    @Override
    public boolean contains(Object object) {
        return first.contains(object) && second.contains(object);
    }
}
