/*
 * A ResultState subclass that keeps one Success value as its delegate.
 */
package unnamed;

// State holding a non-null delegate
public final class DelegatingState extends ResultState {
    public final Success delegate;

    public DelegatingState(Success delegate) {
        super();
        // A null delegate throws a NullPointerException here.
        delegate.getClass();
        this.delegate = delegate;
    }
}
