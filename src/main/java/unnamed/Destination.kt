package unnamed

/** A screen the app's shell can show in place of the home menu. */
interface Destination

/** The Co screen (friends, chat and listening together). */
object CoDestination : Destination

/** The update screen. */
object UpdateDestination : Destination
