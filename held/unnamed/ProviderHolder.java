/*
 * Exposes Singletons.first as the DEFAULT constant for implementers.
 */
package unnamed;

public interface ProviderHolder {
    public static final Singletons DEFAULT = Singletons.first;
}
