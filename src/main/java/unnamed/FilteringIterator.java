/*
 * Lazily yields the elements of an iterator that pass a test. With stage 0, the source is a
 * Predicate and each element must satisfy it. With any other stage, the source is a SourceHolder,
 * and elements of its first collection must also be contained in its second. hasNext searches
 * ahead and buffers the next match. next hands that match out and marks a new search as needed.
 * Calling hasNext repeatedly never advances past a buffered element.
 */
package unnamed;

import java.util.Iterator;

public final class FilteringIterator extends com.google.common.collect.UnmodifiableIterator {
    public Object nextElement;
    // 1 = element ready, 2 = needs computing, 3 = exhausted, 4 = computing
    public int state = 2;
    /**
     * Picks which test is used; it is set only by the constructors and is never changed
     * afterwards.
     */
    public byte stage;
    public Iterator iterator;
    public Object source;

    public FilteringIterator(final SourceHolder collection) {
        this();
        this.stage = 1;
        this.source = collection;
        this.iterator = collection.first.iterator();
    }

    @Override
    public final boolean hasNext() {
        // State 4 means a search is running, so a predicate or contains check that calls back into
        // hasNext fails this check.
        Preconditions2.checkState(state != 4);
        // Ordinal 0 is state 1, a buffered element, so the method returns true at once; ordinal 2
        // is state 3, exhaustion, so it returns false.
        int ordinal = state - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                // Marked as computing before the search so that re-entrant calls are caught.
                state = 4;
                final byte stage = this.stage;
                Object o = null;
                final Object source = this.source;
                final Iterator iterator = this.iterator;
                Object value;
                search:
                switch (stage) {
                    case 0:
                        do {
                            if (!iterator.hasNext()) {
                                // Running out of input marks the iterator exhausted for good;
                                // later calls return false without touching the underlying
                                // iterator.
                                state = 3;
                                break search;
                            }
                            value = iterator.next();
                        } while (!((com.google.common.base.Predicate) source).apply(value));
                        o = value;
                        break;
                    default:
                        do {
                            if (!iterator.hasNext()) {
                                state = 3;
                                break search;
                            }
                            value = iterator.next();
                        } while (!((SourceHolder) source).second.contains(value));
                        o = value;
                        break;
                }
                // Left null when the search ended with exhaustion.
                nextElement = o;
                if (state != 3) {
                    state = 1;
                    return true;
                }
            }
            return false;
        }
        // Example: source 1,2,3 with an odd-number test. The first hasNext buffers 1. A second
        // hasNext returns true here without reading 2.
        return true;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // Resetting to 2 makes the next hasNext search again. Clearing the field drops the
            // reference to the handed-out element.
            state = 2;
            Object element = this.nextElement;
            this.nextElement = null;
            return element;
        }
        Failures.throwNoSuchElement();
        return null;
    }

    public FilteringIterator(final Iterator unfiltered, final com.google.common.base.Predicate predicate) {
        this();
        this.stage = 0;
        this.iterator = unfiltered;
        this.source = predicate;
    }

    public FilteringIterator() {}
}
