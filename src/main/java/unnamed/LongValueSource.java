package unnamed;

/** Gives a long on each call (FixedLongSupplier gives always the same). */
public interface LongValueSource {
    long get();
}
