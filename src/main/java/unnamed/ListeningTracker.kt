package unnamed

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Why the player's current track ended. */
enum class TrackEndReason { Completed, Skipped, Interrupted }

/** Whether listening is counted (SharedPreferences "dyla_listening", key "enabled", on by default). */
data class TrackingSettings(val enabled: Boolean)

/** The time counted for the current track: PlaylistPlayer adds steady playback between ticks. */
class ListeningSession {
    var listenedMs = 0L
    var lastTickAt: Long? = null
    var lastPositionMs = 0L
    var wasPlaying = false
}

/** A track that ended, with the time actually listened to it. */
data class Listen(val trackId: Long?, val title: String?, val durationMs: Long, val listenedMs: Long, val reason: TrackEndReason)

/** Takes the length of the current track (for screens that show it). */
fun interface DurationSink {
    fun setDuration(durationMs: Long)
}

/**
 * Counts how long each track of the player's queue is really listened to and keeps the ended
 * listens in [history] (newest last, at most 200).
 */
class ListeningTracker(context: Context) {
    private val prefs = context.getSharedPreferences("dyla_listening", Context.MODE_PRIVATE)
    val settings = Settings(MutableStateFlow(TrackingSettings(prefs.getBoolean("enabled", true))))
    val session = ListeningSession()
    var durationSink: DurationSink? = null
    private var current: Triple<Long?, String?, Long>? = null
    private val ended = MutableStateFlow<List<Listen>>(emptyList())
    val history: StateFlow<List<Listen>> get() = ended

    class Settings(val state: MutableStateFlow<TrackingSettings>)

    /** Reads the setting again. */
    fun refresh() {
        settings.state.value = TrackingSettings(prefs.getBoolean("enabled", true))
    }

    fun onTrackStarted(trackId: Long?, title: String?, durationMs: Long) {
        current = Triple(trackId, title, durationMs)
        session.listenedMs = 0L
        session.lastTickAt = null
        session.lastPositionMs = 0L
        session.wasPlaying = false
    }

    /** Ends the current track's listen; a second call without a new start records nothing. */
    fun onTrackEnded(reason: TrackEndReason) {
        val (id, title, durationMs) = current ?: return
        current = null
        if (settings.state.value.enabled) {
            ended.value = (ended.value + Listen(id, title, durationMs, session.listenedMs, reason)).takeLast(200)
        }
        session.listenedMs = 0L
        session.lastTickAt = null
    }
}
