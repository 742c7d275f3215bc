package unnamed

/** The root's pages: the profile loading or unreadable, the first-run welcome, and the player. */
enum class PlayerPage { Loading, ReadError, Welcome, Player }
