package unnamed;

import kotlinx.coroutines.Deferred;

/**
 * Supplies a kotlinx Deferred through get().
 */
public interface DeferredProvider {
    Deferred get();
}
