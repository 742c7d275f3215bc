/*
 * Pairs a payload with an int priority and orders items by priority alone, lowest first.
 */
package unnamed;

public final class PrioritizedItem implements Comparable {
    public final int priority;
    public final Payload payload;

    public PrioritizedItem(int i, Payload payload) {
        this.priority = i;
        this.payload = payload;
    }

    @Override
    public int compareTo(Object obj) {
        // Integer.compare cannot overflow the way subtraction can. Two items with equal priority
        // compare as 0 whatever their payloads are.
        return Integer.compare(this.priority, ((PrioritizedItem) obj).priority);
    }
}
