/*
 * Decides whether to speak a news break between tracks and starts it on the host. attemptBreak
 * takes the first break request any provider loads without throwing and checks track-count and
 * time-gap rules against the shared BreakState. It gives way when the host's speech is busy, then
 * hands the request to host.speakBreak and reports the result to every provider.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RadioBreakCoordinator(
    private val host: OfflineRadioHost,
    private val providers: BreakProviders,
    private val scope: CoroutineScope,
) {
    val tracker = BreakState()
    var breakPending = false
    var job: Job? = null

    companion object {
        /**
         * attemptBreak checks this first; while it is true, no break is attempted.
         */
        @Volatile
        var suppressed = false
    }

    suspend fun attemptBreak() {
        if (suppressed) return
        if (breakPending) {
            Log.d("RadioBreakCoordinator", "attemptBreak skipped: break already in flight")
            return
        }
        var breakReq =
            providers.firstNotNullOfOrNull { runCatching { it.loadBreak() }.getOrNull() }
        if (breakReq == null) {
            Log.d("RadioBreakCoordinator", "attemptBreak: no break request returned by providers")
            return
        }
        val now = SystemClock.elapsedRealtime()
        val everyTracks = breakReq.maxSegments.coerceAtLeast(1)
        val trackCount = tracker.count
        val firstBreakDue = trackCount >= 1 && tracker.last == null
        // With maxSegments 4, a count of 8 is due. A count of 1 with no previous break is also
        // due.
        val tracksDue = trackCount > 0 && trackCount % everyTracks == 0 || firstBreakDue
        // The minimum time between breaks grows with the track interval.
        val minGapMs = if (everyTracks <= 3) 45_000L else if (everyTracks == 4) 90_000L else 180_000L
        val lastBreakAt = tracker.last
        val gapElapsed = lastBreakAt == null || now - lastBreakAt >= minGapMs
        val yielded = tracker.triggered
        // After a break yielded to speech, only a due track count clears the yield flag. Otherwise
        // the break stays ineligible.
        val eligible = if (!yielded || tracksDue) {
            if (yielded && tracksDue) tracker.triggered = false
            tracksDue && gapElapsed
        } else {
            false
        }
        Log.i("RadioBreakCoordinator", "Polled break id=${breakReq.key}, breakEveryTracks=${breakReq.maxSegments}, eligible=$eligible")
        if (!eligible) return
        val pendingTask = host.keepAliveTask
        if (pendingTask != null) {
            host.handler.removeCallbacks(pendingTask)
            host.keepAliveTask = null
        }
        if (host.stateFlow.value.live || host.stateFlow.value.busy || host.stateFlow.value.connecting || host.keepAliveTask != null) {
            Log.d("RadioBreakCoordinator", "Speech is busy, yielding break to intro")
            tracker.triggered = true
            return
        }
        // The request is loaded again just before speaking. If no provider returns one now,
        // nothing is marked as started.
        breakReq =
            providers.firstNotNullOfOrNull { runCatching { it.loadBreak() }.getOrNull() } ?: return
        breakPending = true
        tracker.last = now
        Log.i("RadioBreakCoordinator", "SPEAKING NEWS BREAK id=${breakReq.key}")

        var finished = false
        val request = breakReq
        // Clears breakPending and, in a new coroutine on scope, tells every provider whether the
        // break was heard.
        val onBreakDone = { heard: Boolean ->
            finished = true
            breakPending = false
            scope.launch { providers.forEach { it.finishBreak(request.key, heard) } }
            Unit
        }
        host.runOnMainThread { host.speakBreak(request, onBreakDone) }
        // Release the in-flight flag if the break never reports completion.
        delay(145_000L)
        if (!finished) breakPending = false
    }
}
