/*
 * Suspend helpers that coordinate coroutine work. One applies a scale spec after a delay. One
 * reads a pipeline's current state and then streams its later states. Others collect a flow in an
 * optional context, join a job before running a block, and turn activity counts into steps under
 * two locks. The last runs optional preparation before starting a work task and awaiting its
 * future.
 */
package unnamed

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withContext
import kotlinx.coroutines.asCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * The spec is recorded on target only after node.update. If cancelled during the delay, neither is
 * touched.
 */
suspend fun scaleAfterDelay(node: NodeValue, spec: ScaleSpec, target: ScaleTarget) {
    delay(Delays.defaultDelayMillis)
    node.update(spec)
    target.currentSpec = spec
}

@Suppress("UNCHECKED_CAST")
suspend fun collectPipeline(pipeline: Pipeline, collector: FlowCollector<Any?>) {
    // The initial state is read inside the pipeline scope's context before any streaming starts.
    val state = withContext(
        pipeline.scope.coroutineContext,
        PipelineReadBlock(pipeline, null, 1) as suspend CoroutineScope.() -> PipelineState
    )
    // Only SuccessResult emits a value, and FailedResult rethrows its error. FinalState,
    // PendingState and UninitializedState return without emitting; the last two report through
    // Logger3.fail first.
    when (state) {
        is SuccessResult -> collector.emit(state.value)
        is PendingState -> {
            Logger3.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            return
        }
        is FailedResult -> throw state.error
        is FinalState -> return
        is UninitializedState -> {
            Logger3.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            return
        }
    }
    val flow = pipeline.stateHolder.states
        .onStart(PipelineStartAction(2, pipeline, null) as suspend FlowCollector<Any?>.() -> Unit)
        .takeWhile(WhilePredicate(2, null, 0) as suspend (Any?) -> Boolean)
        .dropWhile(DropPredicate(1, state, null) as suspend (Any?) -> Boolean)
    val flow1 = WrappedFlow(flow, 0)
        .onCompletion(CompletionAction(pipeline, null) as suspend FlowCollector<Any?>.(Throwable?) -> Unit)
    collector.emitAll(flow1)
}

@Suppress("UNCHECKED_CAST")
suspend fun collectInScope(receiver: ScopeReceiver, flow: Flow<Any?>, context: CoroutineContext) {
    // An empty context collects in the caller's own context, which skips the withContext switch.
    if (context == kotlin.coroutines.EmptyCoroutineContext) {
        flow.collect(ReceiverCollector(1, receiver))
    } else {
        withContext(context, CollectBlock(flow, receiver, null, 0) as suspend CoroutineScope.() -> Any?)
    }
}

/**
 * The block starts only after the job completes. join throws if the calling coroutine is
 * cancelled, and then the block never runs.
 */
suspend fun joinThenRun(scope: CoroutineScope, job: Job, block: suspend CoroutineScope.() -> Unit) {
    job.join()
    block(scope)
}

suspend fun runLocked(host: FlowHost, holder: CoroutineScopeHolder) {
    if (holder.isBusy()) return
    val counter = host.subscriptionCounter
    // syncLock serialises the whole sync. stateLock guards counts and activeFlags only while the
    // steps are computed.
    val lock = counter.syncLock
    lock.lock()
    try {
        counter.syncInProgress = true
        val stateLock = counter.stateLock
        stateLock.lock()
        // One step per entry whose active state flipped; null when nothing changed.
        val steps = try {
            if (counter.needsSync) {
                counter.needsSync = false
                var dirty = false
                // Example: counts [2, 0] with flags [false, false] gives [ADD, NO_OP], and flag 0
                // becomes true.
                Array(counter.counts.size) { index ->
                    val activeCount = counter.counts[index]
                    if ((activeCount > 0L) != counter.activeFlags[index]) {
                        counter.activeFlags[index] = activeCount > 0L
                        dirty = true
                        if (counter.activeFlags[index]) StepKind.ADD else StepKind.REMOVE
                    } else {
                        StepKind.NO_OP
                    }
                }.takeIf { dirty }
            } else {
                null
            }
        } finally {
            stateLock.unlock()
        }

        // The in-progress flag is only cleared once the steps have been run.
        try {
            if (steps != null && steps.isNotEmpty()) {
                // The steps run while syncLock is still held, so no other sync can interleave.
                holder.execute(StartMode.IMMEDIATE, SequentialStepRunner(steps, host, holder, null))
            }
        } finally {
            counter.syncInProgress = false
        }
    } finally {
        lock.unlock()
    }
}

@Suppress("UNCHECKED_CAST")
suspend fun runWorker(task: WorkTask, holder: WorkerHolder, coordinator: WorkCoordinator): Any? {
    val spec = holder.spec
    // Preparation runs only below SDK 31, on a dispatcher built from the holder's executor.
    if (spec.needsPreparation && Build.VERSION.SDK_INT < 31) {
        val tracer = holder.executors.executor
        withContext(
            tracer.asCoroutineDispatcher(),
            NestedBlock(task, spec, coordinator, holder.context, null, 4) as suspend CoroutineScope.() -> Any?
        )
    }
    LogManager.get().debug(FutureAwaiter.TAG, "Starting work for ${spec.workName}")
    val future = task.startWork()
    return FutureAwaiter.await(future, task)
}
