package unnamed;

/** Something closed once its owner is done with it, without a checked exception. */
public interface Closeable2 {
    void close();
}
