package unnamed

/**
 * Event asking to play [song]; [now] is passed along with it.
 */
data class PlaySongEvent(val song: Song, val now: Boolean) : Event {
    /**
     * Prints as PlaySong(...) instead of the class name, overriding the data-class default.
     */
    override fun toString(): String = "PlaySong(song=$song, now=$now)"
}
