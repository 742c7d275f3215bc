package unnamed

// Not of the first commit: what the first commit's MutationGuard (a copy of foundation's MutatorMutex
// claim step) takes and throws, written from its calls.

import androidx.compose.foundation.MutatePriority
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

/** A claimed mutation: its [priority] and the [job] that runs it. */
class Mutation(val priority: MutatePriority, val job: Job)

/** Cancels a mutation that a newer one of equal or higher priority replaced. */
class MutationCancelled(@Suppress("UNUSED_PARAMETER") kind: Int) : CancellationException("Mutation interrupted")
