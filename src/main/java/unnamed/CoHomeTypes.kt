package unnamed

// Not of the first commit: the Co home screen's rows, row actions and the routes they open,
// written from their callers (SongListBuilder, ChatViewModel, StateCollector, RedeemInputLambda);
// Join, OpenSong, OpenChat and PlaySongEvent are the first commit's own actions.

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** What tapping a row of the Co screen asks for. */
sealed interface Event

/** Opens my songs (false) or the connected friend's (true). */
data class OpenSongs(val theirs: Boolean) : Event

/** Opens the YouTube search. */
object SearchAction : Event
object InviteLinkAction : Event
object InviteQrAction : Event
object PairCodeAction : Event
object EnterCodeAction : Event
object RenameAction : Event
object LogAction : Event
object ShareLibraryAction : Event
object YouTubeSongsAction : Event

/** A row that does nothing when tapped. */
object NoIcon : Event

/** One row of the Co screen: [value] shows at its end, [tag] holds its artwork URL. */
data class HomeRow(
    val stableId: String,
    val title: String,
    val sub: String,
    val value: String? = null,
    val action: Event,
    val tag: String? = null,
)

/** A song picked from a list, with the "play now / play next" choice; [previous] is the list. */
data class PlaySong(val song: Song, val previous: Route) : Route {
    override val title: String get() = song.title
}

/** The YouTube search screen of a session. */
object HostSentinel : Route {
    override val title: String get() = "YouTube"
}

object RenameDestination : Route {
    override val title: String get() = "Your name"
}

/** An opened invite or code: whom it pairs with, and whether it came as a code. */
data class FriendSheet(val offer: DownloadController, val byCode: Boolean) : Route {
    override val title: String get() = offer.installationId
}

/**
 * Sends the "songs from YouTube" setting (preferences dyla_co_youtube, key on, on when absent),
 * then each change of it.
 */
class ContextWatch(private val context: Context, private val unused: Any?, private val kind: Int) :
    suspend (ProducerScope<Boolean>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Boolean>) {
        val prefs = context.getSharedPreferences("dyla_co_youtube", 0)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "on") scope.trySend(prefs.getBoolean("on", true))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        scope.send(prefs.getBoolean("on", true))
        scope.awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

/** Reads the Co session log; empty when nothing was logged. */
class ReadLogLambda(private val kind: Int, private val unused: Any?, private val arity: Int) :
    suspend (kotlinx.coroutines.CoroutineScope) -> String {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): String {
        val file = DebugLog.logFile ?: return ""
        return runCatching { file.readText() }.getOrDefault("")
    }
}
