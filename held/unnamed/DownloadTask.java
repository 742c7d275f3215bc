/*
 * Contract for a download identified by a UUID, exposing its request, info, state, tags and
 * completion, plus listener registration.
 */
package unnamed;

import java.util.UUID;

public interface DownloadTask {
    void addListener(DownloadListener listener);

    UUID getId();

    DownloadInfo getInfo();

    Request2 getRequest();

    int getState();

    boolean hasTag(String tag);

    boolean isComplete();

    void removeListener(DownloadListener listener);
}
