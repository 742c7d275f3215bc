/*
 * Immutable value holding an episode's playback position, its duration, and its finished and
 * downloaded flags. equals, hashCode and toString are all based on these four fields.
 */
package unnamed;

public final class EpisodeState {
    public final long durationMs;
    public final boolean finished;
    public final boolean downloaded;
    public final long positionMs;

    public EpisodeState(long positionMs, long durationMs, boolean finished, boolean downloaded) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.finished = finished;
        this.downloaded = downloaded;
    }

    /**
     * Two states are equal only when all four fields match exactly, so positions of 1000 ms and
     * 1001 ms differ.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EpisodeState) {
            EpisodeState episodeState = (EpisodeState) obj;
            return this.positionMs == episodeState.positionMs && this.durationMs == episodeState.durationMs && this.finished == episodeState.finished && this.downloaded == episodeState.downloaded;
        }
        return false;
    }

    public final int hashCode() {
        // Folds positionMs, durationMs and finished through HashCombiner with factor 31 and then
        // adds the hash of downloaded, so equal states always hash equally.
        return Boolean.hashCode(this.downloaded) + HashCombiner.hashBoolean(HashCombiner.hashLong(this.durationMs, Long.hashCode(this.positionMs) * 31, 31), 31, this.finished);
    }

    public final String toString() {
        StringBuilder builder = HashCombiner.builderWith(this.positionMs, "EpisodeState(positionMs=", ", durationMs=");
        builder.append(this.durationMs);
        builder.append(", finished=");
        builder.append(this.finished);
        builder.append(", downloaded=");
        builder.append(this.downloaded);
        builder.append(")");
        return builder.toString();
    }
}
