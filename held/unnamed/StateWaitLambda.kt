// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that takes a scope and a continuation and makes one suspending call on owner,
 * chosen by kind: kind 0 sends "cancelled", and any other kind calls pollRelay.
 */
class StateWaitLambda(
    val owner: RelaySession,
    completion: Continuation<Any?>?,
    val kind: Byte,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * This is set just before the suspending call, so a later resumption only checks the result
     * and does not make the call again.
     */
    var invoked: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each run gets a fresh instance with the same owner and kind, so the invoked flag is
        // never shared; any nonzero kind becomes 1, which takes the same path.
        return when (kind.toInt()) {
            0 -> StateWaitLambda(owner, completion as Continuation<Any?>, 0)
            else -> StateWaitLambda(owner, completion as Continuation<Any?>, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (kind.toInt()) {
            0 -> (create(scope, continuation) as StateWaitLambda).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as StateWaitLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind.toInt()) {
            0 -> {
                if (invoked) {
                    // On resumption, a failure from the earlier send is rethrown here, and a
                    // success falls through to Unit.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    invoked = true
                    // If send completes without suspending, the lambda returns Unit at once.
                    if (owner.send("cancelled", this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
            }
            else -> {
                if (invoked) {
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    invoked = true
                    if (owner.pollRelay(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
            }
        }
        return Unit
    }
}
