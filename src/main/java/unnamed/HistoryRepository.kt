package unnamed

/** The play history side of the library: holds the track DAO (DI binding 51). */
class HistoryRepository(@JvmField val trackStore: TrackStore)
