/*
 * Plain value holder for a song, in which equals, hashCode and toString all use the same four
 * fields. Two songs that differ only in whether album is null or set are therefore unequal.
 */
package unnamed

class LocalSong(
    val durationMs: Long,
    val title: String,
    val artist: String,
    val album: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalSong) return false
        return title == other.title &&
            artist == other.artist &&
            album == other.album &&
            durationMs == other.durationMs
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + artist.hashCode()
        // A null album hashes as 0.
        result = 31 * result + (album?.hashCode() ?: 0)
        result = 31 * result + durationMs.hashCode()
        return result
    }

    override fun toString(): String =
        "LocalSong(title=$title, artist=$artist, album=$album, durationMs=$durationMs)"
}
