/*
 * Handles flow completion in one of two modes, chosen by constructor. With a hub, every completion
 * decrements the hub's observer count. Without one, cancellation is rethrown and every other
 * completion is logged as a warning, including a normal one whose error is null.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class PlaybackEnrichLogger : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
    val kind: Byte
    var source: Any?

    constructor(hub: TableObserverHub) {
        this.kind = 0
        this.source = hub
    }

    constructor() {
        this.kind = 1
        this.source = null
    }

    override suspend fun invoke(collector: FlowCollector<Any?>, error: Throwable?) {
        if (kind == 0.toByte()) {
            (source as TableObserverHub).observerCount.decrementAndGet()
            return
        }

        if (error is CancellationException) throw error
        Log.w("DylaEnrich", "Unable to read playback enrichment preferences", error)
    }
}
