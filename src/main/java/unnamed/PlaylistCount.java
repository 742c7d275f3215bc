/*
 * Immutable pair of a playlist id and its track count, with value equality over both fields.
 */
package unnamed;

public final class PlaylistCount {
    public final long playlistId;
    public final int trackCount;

    public PlaylistCount(long playlistId, int trackCount) {
        this.playlistId = playlistId;
        this.trackCount = trackCount;
    }

    public final long getPlaylistId() {
        return this.playlistId;
    }

    public final int getTrackCount() {
        return this.trackCount;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlaylistCount)) {
            return false;
        }
        PlaylistCount other = (PlaylistCount) o;
        if (this.playlistId != other.playlistId) {
            return false;
        }
        return this.trackCount == other.trackCount;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the id's hash plus the count, so id 1 with 2 tracks hashes to 33.
        int result = Long.hashCode(this.playlistId) * 31;
        return Integer.hashCode(this.trackCount) + result;
    }

    @Override
    public final String toString() {
        return "PlaylistCount(playlistId=" + this.playlistId + ", trackCount=" + this.trackCount + ")";
    }
}
