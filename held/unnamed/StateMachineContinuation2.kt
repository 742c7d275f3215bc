@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Suspended state of [SuspendingTask.execute]. */
class StateMachineContinuation2(
    @JvmField val owner: SuspendingTask,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    /**
     * Holds what execute saves before it suspends and reads back when it resumes.
     */
    @JvmField var saved: StepState? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Raw result value, as the resumed function reads it.
        this.result = result.value
        // The sign bit tells the function that this is a resumption.
        label = label or Int.MIN_VALUE
        // Re-enters execute with this continuation, which resumes at the step held in label.
        return owner.execute(this)
    }
}
