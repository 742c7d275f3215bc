package unnamed

/** A video entry: a song together with the item it came from. */
data class VideoEntry(
    val song: Song2,
    val from: PlaylistRenderable,
) : PlaylistRenderable {
    /**
     * Taken from the song when the entry is built.
     */
    override val title: String = song.title

    override fun toString(): String = "Video(song=$song, from=$from)"
}
