/*
 * Supplies whatever createDefaultStore on PodcastFactories returns, on each get call.
 */
package unnamed;

public final class SupplierAdapter implements dagger.internal.Provider<Object> {
    @Override
    public final Object get() {
        return PodcastFactories.Companion.createDefaultStore();
    }
}
