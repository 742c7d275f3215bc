/*
 * Keeps runAnimation's saved values and state label between suspensions. When resumed, it stores
 * the incoming result, sets the top bit of label, and calls runAnimation again with placeholder
 * arguments and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

// Resumes AnimationController.runAnimation after a suspension.
internal class FloatResumeContinuation(@JvmField val owner: AnimationController, elements: ContinuationImpl) :
    ContinuationImpl(elements) {
    @JvmField var target: AnimationTarget? = null
    @JvmField var valueRef: Ref.FloatRef? = null
    @JvmField var value: Float = 0f
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0
    @Override
    override fun invokeSuspend(obj: Any?): Any? {
        this.result = obj
        this.label = this.label or Int.MIN_VALUE
        return owner.runAnimation(null, null, 0f, 0f, this)
    }
}
