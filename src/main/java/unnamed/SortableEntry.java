/*
 * Orders entries by ascending priority and breaks ties by ascending order; name and label play no
 * part in the comparison.
 */
package unnamed;

public final class SortableEntry implements Comparable<Object> {
    public final int priority;
    public final int order;
    public final String name;
    public final String label;

    public SortableEntry(String name, int priority, int order, String label) {
        this.name = name;
        this.priority = priority;
        this.order = order;
        this.label = label;
    }

    @Override
    public final int compareTo(Object other) {
        // Comparing with anything that is not a SortableEntry throws ClassCastException.
        SortableEntry other2 = (SortableEntry)other;

        int priority = this.priority - other2.priority;

        if (priority == 0) {
            // With equal priorities, orders 5 and 7 give -2, so the first entry sorts earlier.
            return this.order - other2.order;
        }

        return priority;
    }
}
