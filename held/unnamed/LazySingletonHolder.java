/*
 * Stores a dependency source plus two volatile cache slots that start out null; volatile makes a
 * write on one thread visible to others.
 */
package unnamed;

public final class LazySingletonHolder {
    public volatile RetryingLoader cachedDependency;
    public volatile BindingHolder cachedValue;
    public final DependencySource source;

    public LazySingletonHolder(DependencySource source) {
        this.source = source;
    }
}
