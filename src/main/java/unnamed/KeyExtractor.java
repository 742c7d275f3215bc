package unnamed;

/** The int key a comparator orders by. */
public interface KeyExtractor {
    int extract(Object item);
}
