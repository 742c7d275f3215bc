/*
 * Declares one callback that renders listed items into a target using a session snapshot.
 */
package unnamed;

import java.util.List;

public interface ChunkRenderer {
    void render(RenderContext target, SessionSnapshot snapshot, List items);
}
