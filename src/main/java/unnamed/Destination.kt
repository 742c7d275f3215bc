package unnamed

/** A screen the app's shell can show in place of the home menu. */
interface Destination

/** The Co screen (friends, chat and listening together). */
object CoDestination : Destination

/** The update screen. */
object UpdateDestination : Destination

/** The screen of one home-menu entry (Music, Playlists, Settings, ...), named by its entry. */
data class MenuDestination(val entry: String) : Destination

// paste:
/** The paste-a-link screen (the settings' link-import section opens it). */
object PasteLinkDestination : Destination

// youtube:
/** The YouTube screen (search, play, playlists, radio), from the Music menu's YouTube row. */
object YouTubeDestination : Destination
