/*
 * A three-parameter suspend lambda whose kind picks one of two bodies. Each invoke builds a fresh
 * instance carrying the target and runs its body at once. Kind 0 starts with no target; invoke
 * fills it with the receiver, and the body casts it to EpisodeKey and returns it. Kind 1 takes its
 * SliderDragState at construction.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Kind 0 hands back its first argument; kind 1 runs the drag-end callback of its state. */
class ScopedSuspendLambda2 : SuspendLambda, Function3<Any?, Any?, Any?, Any?> {
    @JvmField var target: Any? = null
    val kind: Int

    constructor(state: SliderDragState, completion: Continuation<Any?>?) : super(3, completion) {
        target = state
        kind = 1
    }

    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 0
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, value: Any?, continuation: Any?): Any? {
        // Neither body suspends, so invoke returns the body's value directly.
        if (kind == 0) {
            val lambda = ScopedSuspendLambda2(3, continuation as Continuation<Any?>)
            lambda.target = receiver
            return lambda.invokeSuspend(Result.success(Unit))
        }
        return ScopedSuspendLambda2(target as SliderDragState, continuation as Continuation<Any?>)
            .invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (kind == 0) {
            val key = target as EpisodeKey

            return key
        }

        val state = target as SliderDragState
        state.onDragEnd.invoke()
        return Unit
    }
}
