package unnamed

/** A link frame that names the content hash of the track it is about (what PlaybackStatus.kt calls HashCombiner). */
interface HashedFrame {
    val hash: String?
}
