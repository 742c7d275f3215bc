package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

class MutationGuard {
    val current = AtomicReference<Mutation?>(null)
    val mutex = Mutex()

    /**
     * Claims the right to perform a mutation.
     *
     * @param mutation The mutation to perform.
     */
    fun submit(mutation: Mutation) {
        // Cancel the current mutation unless it has a higher priority.
        current.apply {
            // Retries when another `submit` swaps the reference between the read and the
            // compare-and-set.
            while (true) {
                val currentMutation = get()
                // Equal priority replaces the current mutation. Only a strictly higher priority
                // rejects the newcomer.
                if (currentMutation != null && mutation.priority < currentMutation.priority) {
                    throw CancellationException("Current mutation had a higher priority")
                }

                if (compareAndSet(currentMutation, mutation)) {
                    // The previous mutation is cancelled only after the new one is installed.
                    currentMutation?.job?.cancel(MutationCancelled(1))
                    return
                }
            }
        }
    }
}
