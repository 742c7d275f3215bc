/*
 * Routes each event from a flow into state shared through Ref holders, so the other collectors and
 * lambdas that hold the same refs see the changes. A ReadyResult is accepted only for this session
 * and only if it is newer than the last one; it then updates the leader auto-DJ flag in the UI
 * state, is recorded, and is passed to the apply lambda. An ItemsLoadedEvent replaces the shared
 * item list and starts one collection job when none is running. An UpcomingEvent for this session
 * is stored and triggers armUpcoming. Both apply and armUpcoming must be set before a matching
 * event arrives, or emit throws.
 */
package unnamed

import java.util.HashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

class EventCollector3(
    val sessionId: Int,
        val lastEvent: Ref.ObjectRef<ReadyResult?>,
        val controller: PlaybackCoordinator,
        val apply: Ref.ObjectRef<suspend (DefaultsHolder) -> Unit>,
        val armedEvent: Ref.ObjectRef<DefaultsHolder?>,
        val readyEvent: Ref.ObjectRef<DefaultsHolder?>,
        val armUpcoming: Ref.ObjectRef<suspend () -> Unit>,
        val items: Ref.ObjectRef<List<ScoredTrack>?>,
        val collectJob: Ref.ObjectRef<Job?>,
        val scope: CoroutineScope,
        val isLoading: Ref.BooleanRef,
        val settings: AudioFetcher,
        val seenKeys: HashSet<String>
) :
    FlowCollector<DefaultsHolder> {
    override suspend fun emit(value: DefaultsHolder) {
        val event: DefaultsHolder = value
        if (event is ReadyResult) {
            val ready: ReadyResult = event
            // Before any event is recorded, the fallback of -1 lets any timestamp from 0 up pass;
            // an equal timestamp is rejected, so a repeated event is ignored, and a stale event or
            // one from another session does nothing.
            if (ready.sessionId == sessionId && ready.timestamp > (lastEvent.element?.timestamp ?: -1L)) {
                val leaderAutoDj: Boolean = ready.leaderAutoDj
                val flow: MutableStateFlow<PlaybackUiState> = controller.viewModel.uiState
                // Only a PlayingState whose flag differs is copied; every other state is returned
                // unchanged.
                flow.update { state ->
                    if (state is PlayingState && state.leaderAutoDj != leaderAutoDj) {
                        state.copy(leaderAutoDj = leaderAutoDj)
                    } else {
                        state
                    }
                }
                // The event is recorded before apply runs, so the timestamp check already uses it
                // while apply is suspended.
                lastEvent.element = ready
                val fn: suspend (DefaultsHolder) -> Unit =
                    apply.element
                        ?: throw UninitializedPropertyAccessException("lateinit property apply has not been initialized")
                fn(ready)
                return
            }
        } else if (event is ItemsLoadedEvent) {
            items.element = event.items
            // The job is given the items ref rather than the list, so a job that is already
            // running reads any later replacement of the list and no second job is launched.
            if (
            collectJob.element == null || collectJob.element?.isActive == false) {
                collectJob.element =
                    scope.launch {
                        collect(
                            isLoading = isLoading,
                            currentItems = items,
                            settings = settings,
                            seenKeys = seenKeys,
                            armUpcoming = armUpcoming,
                            controller = controller
                        )
                    }
            }
        } else if (event is UpcomingEvent) {
            val up: UpcomingEvent = event
            if (up.clock == sessionId) {
                armedEvent.element = event
                // armedEvent takes every matching upcoming event, but readyEvent changes only when
                // the event carries a track.
                if (up.track != null) readyEvent.element = event
                val fn2: suspend () -> Unit =
                    armUpcoming.element
                        ?: throw UninitializedPropertyAccessException("lateinit property armUpcoming has not been initialized")
                fn2()
                return
            }
            // Upcoming events whose clock does not match this session are dropped.
            return
        }
    }
}
