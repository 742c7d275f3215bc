package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

/**
 * Receives a child source's new timeline together with the id the child was registered under
 * (what EventForwarder binds and passes first).
 */
public interface EventSource {
    void dispatch(Object id, MediaSource source, Timeline timeline);
}
