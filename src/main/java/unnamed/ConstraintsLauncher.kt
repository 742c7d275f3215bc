/*
 * Starts tracking the constraints of one work spec: a fresh scope on the given dispatcher launches
 * TrackingLambda with the trackers, spec and listener.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.work.Logger as LogTag
import androidx.work.impl.constraints.OnConstraintsStateChangedListener as ConstraintsListener
import androidx.work.impl.constraints.WorkConstraintsTracker as ConnectivityCheckers
import androidx.work.impl.model.WorkSpec as TaskSpec

object ConstraintsLauncher {
    val TAG = LogTag.tagWithPrefix("WorkConstraintsTracker")

    fun launchTrackingJob(
        constraintTrackers: ConnectivityCheckers,
        spec: TaskSpec,
        dispatcher: CoroutineDispatcher,
        listener: ConstraintsListener,
    ): Job = CoroutineScope(dispatcher).launch(
        block = TrackingLambda(constraintTrackers, spec, listener, null, 15) as suspend CoroutineScope.() -> Unit,
    )
}
