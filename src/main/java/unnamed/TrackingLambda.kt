package unnamed

// Not of the first commit: the body the first commit's ConstraintsLauncher (WorkManager's
// constraints listener) launches, written from that call.

import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Follows [spec]'s constraints through [tracker] and tells [listener] each state they reach. */
class TrackingLambda(
    private val tracker: WorkConstraintsTracker,
    private val spec: WorkSpec,
    private val listener: OnConstraintsStateChangedListener,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        tracker.track(spec).collect { listener.onConstraintsStateChanged(spec, it) }
    }
}
