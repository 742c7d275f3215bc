/*
 * Runs one background fetch for a target track. When the shared snapshot already shows that track,
 * a TrackLoadLambda starts alongside; the file is then resolved, the load awaited, the snapshot
 * applied and the upcoming step armed. A null file ends the work before either callback runs.
 */
package unnamed

import java.io.File
import java.util.HashSet

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JobLaunchLambda(
    val currentSnapshot: Ref.ObjectRef<PlaybackSnapshot?>,
    val target: Track,
    val scopeHolder: AudioFetcher,
    val armUpcomingRef: Ref.ObjectRef<(suspend () -> Unit)?>,
    val inFlight: HashSet<String>,
    val config: FetchConfig,
    val handler: PlaybackCoordinator,
    val scope: CoroutineScope,
    val armRef: Ref.ObjectRef<*>,
    val armedFlag: Ref.BooleanRef,
    val applyRef: Ref.ObjectRef<(suspend (PlaybackSnapshot) -> Unit)?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(receiver: CoroutineScope) {
        try {
            // The loader is launched only when the current snapshot's track id matches the target,
            // so it runs while resolveFile below is in progress.
            val job: Job? = if (currentSnapshot.element?.track?.id == target.id) {
                receiver.launch(
                    block = TrackLoadLambda(
                        target,
                        scopeHolder,
                        currentSnapshot,
                        config,
                        handler,
                        scope,
                        armRef,
                        armedFlag,
                        applyRef,
                        null
                    ) as suspend CoroutineScope.() -> Unit
                )
            } else {
                null
            }
            val file: File? = scopeHolder.resolveFile(target)
            job?.join()
            if (file == null) {
                return
            }
            val snapshot = currentSnapshot.element
            // The snapshot is read again after the waits above, so apply only receives a snapshot
            // that still shows the target track.
            if (snapshot != null && snapshot.track?.id == target.id) {
                val applySnapshot = applyRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property apply has not been initialized")
                applySnapshot(snapshot)
            }
            val armUpcoming = armUpcomingRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property armUpcoming has not been initialized")
            armUpcoming()
        } finally {
            // Runs on normal return, early return or exception, so the target id never stays in
            // the in-flight set once this block ends.
            inFlight.remove(target.id)
        }
    }
}
