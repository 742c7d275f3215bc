package unnamed;

import java.util.Comparator;

public final class DescendingDistanceComparator implements Comparator {
    public final KeyExtractor keyFunction;

    public DescendingDistanceComparator(KeyExtractor keyExtractor) {
        this.keyFunction = keyExtractor;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        KeyExtractor keyExtractor = this.keyFunction;
        // The arguments are reversed to sort descending. For keys 3 and 8, the result is 8 - 3 =
        // 5, so key 8 comes first.
        return keyExtractor.extract(obj2) - keyExtractor.extract(obj);
    }
}
