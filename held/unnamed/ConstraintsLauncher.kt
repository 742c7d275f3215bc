package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ConstraintsLauncher {
    val TAG = LogTag.prefixed("WorkConstraintsTracker")

    fun launchTrackingJob(
        constraintTrackers: ConnectivityCheckers,
        spec: TaskSpec,
        dispatcher: CoroutineDispatcher,
        listener: ConstraintsListener,
    ): Job = CoroutineScope(dispatcher).launch(
        block = TrackingLambda(constraintTrackers, spec, listener, null, 15) as suspend CoroutineScope.() -> Unit,
    )
}
