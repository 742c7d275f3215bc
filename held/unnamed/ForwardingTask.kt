/*
 * Wraps a nested task that keeps its parent retained from construction until it is disposed or
 * applied. The closed flag makes sure this class releases the parent at most once. A successful
 * apply hands the following to the parent under taskLock: its modified set, its id bookkeeping,
 * and its pinned handles. If the parent is already applied or disposed, apply fails without
 * touching the parent.
 */
package unnamed

/** A [BaseTask] nested in a parent [BaseTask]; applying it merges its changes into the parent. */
class ForwardingTask(
    time: Long,
    exceptionHandlers: SparseLongSet,
    onNext: Function1<Any?, Unit>,
    onEvent: Function1<Any?, Unit>,
    private val parent: BaseTask,
) : BaseTask(time, exceptionHandlers, onNext, onEvent) {

    private var closed = false

    init {
        parent.retain()
    }

    override fun dispose() {
        if (disposed) return
        super.dispose()
        if (!closed) {
            closed = true
            parent.release()
        }
    }

    override fun apply(): EpisodeMapper {
        // A parent that has already been applied or disposed can no longer take the merge, so this
        // task fails before taking any lock.
        if (parent.applied || parent.disposed) return ApplyFailure(this)
        val changes = modified
        val taskId = id
        // The merges are computed outside the lock, and only when there are changes to merge.
        val merges = if (changes != null) precomputeMerges(parent.currentId, this, parent.invalid) else null
        // Fold this task's changes and records into the parent under the shared lock.
        synchronized(taskLock) {
            checkOpen(this)
            if (changes != null && changes.count != 0) {
                val result = applyChangesLocked(parent.currentId, changes, merges, parent.invalid)
                // On failure, this returns before the parent's modified set, ids or handles are
                // updated here.
                if (result != ApplySuccess) return result
                val parentChanges = parent.modifiedStates
                if (parentChanges != null) {
                    parentChanges.addAll(changes)
                } else {
                    // If the parent has no set yet, it takes this task's set outright, and
                    // modified is cleared so only the parent holds it.
                    parent.modifiedStates = changes
                    modified = null
                }
            } else {
                closeLocked()
            }
            if (parent.currentId < taskId) parent.advance()
            // This task's id and all of its previous ids stop being invalid for the parent.
            parent.invalid = parent.invalid.clear(taskId).andNot(previousIds)
            parent.recordPrevious(taskId)
            val handle = pinningHandle
            // Resetting to -1 moves the handle to the parent rather than sharing it; any value of
            // zero or more counts as a live handle.
            pinningHandle = -1
            if (handle >= 0) parent.pinnedHandles = parent.pinnedHandles + handle
            synchronized(taskLock) {
                parent.previousIds = parent.previousIds.or(previousIds)
            }
            val handles = pinnedHandles
            if (handles.isNotEmpty()) {
                val parentHandles = parent.pinnedHandles
                parent.pinnedHandles = if (parentHandles.isNotEmpty()) parentHandles + handles else handles
            }
        }
        // The parent is released after the lock is dropped, and only if dispose has not already
        // done so.
        applied = true
        if (!closed) {
            closed = true
            parent.release()
        }
        return ApplySuccess
    }
}
