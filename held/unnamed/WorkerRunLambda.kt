/*
 * Runs a worker in one of two modes. Mode 0 calls runWorker directly. Mode 1 runs a mode-0
 * instance inside the worker's job context and turns its result or failure into a RunOutcome. That
 * outcome is then handed to a database transaction.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class WorkerRunLambda(
    private val worker: WorkerRunLambdaOwner,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (mode.toInt() == 0) {
            return worker.runWorker()
        }

        // Run the worker inside its own job and map every failure to an outcome
        val outcome: RunOutcome = try {
            // Nests a mode-0 instance so the actual run happens under workerJob while this
            // instance catches what it throws.
            withContext(worker.workerJob, WorkerRunLambda(worker, 0.toByte())) as RunOutcome
        } catch (stopped: StopSignal) {
            // A StopSignal becomes a reset that carries its reason; cancellation and any other
            // Throwable become a failed outcome, and only the last of these is logged.
            ResetOutcome(stopped.reason)
        } catch (_: CancellationException) {
            FailedOutcome()
        } catch (ex: Throwable) {
            LogManager.get().error(ImportWorkerScope.TAG, "Unexpected error in WorkerWrapper", ex)
            FailedOutcome()
        }
        // The outcome is resolved inside a transaction, so the resolution work runs as one unit
        // for all three outcome kinds.
        return worker.database.runInTransaction(TaskAdapter(28.toByte(), ResolutionTask(outcome, worker)))
    }
}
