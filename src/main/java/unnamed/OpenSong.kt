package unnamed

/** Event asking to open [song]. */
data class OpenSong(val song: Song) : Event
