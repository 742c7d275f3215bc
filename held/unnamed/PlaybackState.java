/*
 * Mutable record of playback fields that other code reads and writes directly, since it has no
 * accessors; only the two index fields have a helper.
 */
package unnamed;

public final class PlaybackState {
    /**
     * currentIndex and previousIndex start at 0 as Java defaults until resetIndices is called.
     */
    public int currentIndex;
    public int previousIndex;
    public Long expirationTimeMs;
    public tf5 contentInfo;
    public sf5 durationMs;
    public sf5 positionMs;
    public sf5 bufferedMs;
    public sf5 liveOffsetMs;
    public byte flagsB;
    public fh4 sessionInfo;
    public boolean isLoading;
    public boolean playWhenReady;
    public int windowIndex;
    public mg4 trackSelection;
    public int bufferedPercent;
    public short flags;
    public short flagsA;
    public short flagsC;
    public og4 pendingRequest;
    public p46 queueItems;
    public um audioAttributes;
    public float volume;
    public float speed;
    public zf6 playbackParameters;
    public g11 bufferInfo;
    public bb1 errorInfo;
    public int playbackStateCode;
    public wg5 extrasBundle;
    public co3 metadata;
    public xd2 mediaItemList;
    public z16 timeline;
    public c56 positionInfo;
    public ai3 playlistMetadata;
    public ai3 mediaMetadata;
    public int repeatMode;

    /**
     * Sets currentIndex and previousIndex to -1 and leaves every other field, including
     * windowIndex, as it was.
     */
    public final void resetIndices() {
        currentIndex = -1;
        previousIndex = -1;
    }
}
