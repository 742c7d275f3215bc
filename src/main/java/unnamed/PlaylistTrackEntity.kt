/*
 * Row placing one content hash at a position in a playlist, with the time it was added in epoch
 * seconds.
 */
package unnamed

data class PlaylistTrackEntity(
    val position: Int,
    val playlistId: Long,
    val addedAtEpochSeconds: Long,
    val contentHash: String,
) {
    /**
     * Mixes all four fields in a fixed order, so the hash stays consistent with the generated
     * equals.
     */
    override fun hashCode(): Int {
        var result = playlistId.hashCode()
        result = result * 31 + contentHash.hashCode()
        result = result * 31 + position.hashCode()
        result = result * 31 + addedAtEpochSeconds.hashCode()
        return result
    }

    override fun toString(): String =
        "PlaylistTrackEntity(playlistId=$playlistId, contentHash=$contentHash, position=$position, " +
            "addedAtEpochSeconds=$addedAtEpochSeconds)"
}
