package unnamed;

/**
 * Wraps a q02; b() does nothing beyond requiring the delegate to be non-null.
 */
public final class NullCheckedDelegate implements i12 {
    public final q02 delegate;

    public NullCheckedDelegate(q02 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void b() {
        // throws a NullPointerException when no delegate was given
        this.delegate.getClass();
    }
}
