package unnamed

/** A song with its id, title, channel and duration in milliseconds. */
data class Song2(
    val id: String,
    val title: String,
    val channel: String,
    val durationMs: Long,
) {
    /** thumbnail URL derived from the id. */
    val thumbnailUrl: String get() = "https://i.ytimg.com/vi/$id/mqdefault.jpg"

    /**
     * Lists only the constructor fields and leaves out the derived thumbnailUrl.
     */
    override fun toString(): String =
        "Song(id=$id, title=$title, channel=$channel, durationMs=$durationMs)"
}
