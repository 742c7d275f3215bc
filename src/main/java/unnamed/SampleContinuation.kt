/*
 * Holds the suspended state of owner.saveName and resumes it: each resume records the result, sets
 * the sign bit of stateBits and calls saveName again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SampleContinuation(
    private val owner: ProfileRepository,
    impl: ContinuationImpl,
) : ContinuationImpl(impl) {
    var savedA: Any? = null
    var savedB: Any? = null
    var savedOwner: ProfileRepository? = null
    var savedResult: Result<Any?> = Result.success(null)
    var stateBits = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        savedResult = result
        stateBits = stateBits or Int.MIN_VALUE
        return (owner::saveName as Function2<Any?, Any?, Any?>)(null, this)
    }
}
