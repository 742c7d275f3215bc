/*
 * Continuation for owner.checkHold, in which currentStep keeps its value across suspension.
 * invokeSuspend records the result, sets the sign bit of label to mark a resume, then calls
 * checkHold again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StepContinuation3(
    val owner: PlaybackCoordinator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var currentStep: Step? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return (owner::checkHold as Function1<Any?, Any?>)(this)
    }
}
