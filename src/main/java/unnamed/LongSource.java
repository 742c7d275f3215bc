package unnamed;

/** Gives a long value (FixedLongValue gives always the same). */
public interface LongSource {
    long getValue();
}
