package unnamed;

/** The id, content hash and duration of a stored track (TrackStore.findExisting). */
public record TrackRow(long id, String contentHash, long durationMs) {
    /** The same row with the duration before the hash, the order DatabaseQuery builds it in. */
    public TrackRow(long id, long durationMs, String contentHash) {
        this(id, contentHash, durationMs);
    }
}
