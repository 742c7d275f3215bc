/*
 * Stores a resumed sign-in result and passes itself back to the owner's signIn, with the sign bit
 * of label set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SignInContinuation(@JvmField val owner: GoogleDriveAuth, completion: ContinuationImpl)
    : ContinuationImpl(completion) {
    @JvmField var result: Any? = null
    @JvmField var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the continuation as resumed before re-entering the owner
        label = label or Int.MIN_VALUE
        // signIn is called with this object as its only argument, so any state it needs must be in
        // result and label.
        return (owner::signIn as Function1<Any?, Any?>)(this)
    }
}
