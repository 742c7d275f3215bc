/*
 * Exposes a ScopeDelegate through getDelegate.
 */
package unnamed;

public interface DelegatingHolder {
    ScopeDelegate getDelegate();
}
