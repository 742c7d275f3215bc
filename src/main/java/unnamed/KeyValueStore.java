/*
 * Per-key store operations: refresh, last-modified time, observation as a Flow, clear and remove.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;

public interface KeyValueStore {
    void refresh(String key);

    long getLastModified(String key);

    Flow observe(String key);

    void clear(String key);

    void remove(String key);
}
