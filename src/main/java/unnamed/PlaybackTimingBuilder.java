package unnamed;

import androidx.media3.common.C;

/**
 * Mutable fields of a PlaybackTimingConfig (media3's live configuration). Every field starts
 * unset, as in media3's builder.
 */
public final class PlaybackTimingBuilder {
    public long minBufferUs = C.TIME_UNSET;
    public long maxBufferUs = C.TIME_UNSET;
    public long bufferForPlaybackUs = C.TIME_UNSET;
    public float speed = C.RATE_UNSET;
    public float pitch = C.RATE_UNSET;

    public PlaybackTimingBuilder() {
    }

    /** The int is ignored: the caller sets every field itself. */
    public PlaybackTimingBuilder(int ignored) {
    }
}
