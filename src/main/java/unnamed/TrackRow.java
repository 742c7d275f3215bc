package unnamed;

/** The id, content hash and duration of a stored track (TrackStore.findExisting). */
public record TrackRow(long id, String contentHash, long durationMs) {
}
