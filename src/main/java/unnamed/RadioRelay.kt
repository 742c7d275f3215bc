package unnamed

// Not of the first commit: written from DylaPlaybackService's calls (start, stop).

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The offline radio host's status line goes to the session's controllers (the screens) as it changes. */
class RadioRelay(
    private val player: PlaylistPlayer,
    private val host: OfflineRadioHost,
    private val context: Context,
    private val co: LinkSessionManager,
    private val events: (Any?) -> Unit,
) {
    private var job: Job? = null

    fun start() {
        job = CoroutineScope(Dispatchers.Main.immediate).launch {
            host.stateFlow.map { it.status }.distinctUntilChanged().collect { events(it) }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
