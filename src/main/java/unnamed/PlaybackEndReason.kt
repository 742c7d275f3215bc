package unnamed

/** Why a track ended before its time. */
enum class PlaybackEndReason { Skipped, Interrupted }
