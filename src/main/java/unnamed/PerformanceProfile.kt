package unnamed

/** Output performance profile handed to the native engine's start. */
enum class PerformanceProfile(@JvmField val code: Int) {
    Playback(0),
}
