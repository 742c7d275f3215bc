/*
 * Suspend lambda that turns two Boolean arguments into a Pair. It finishes in one step and never
 * suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3

class BoolPairLambda(
    arity: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(arity, completion), Function3<Boolean, Boolean, Continuation<Any?>, Any?> {

    var left = false
    var right = false

    override fun invoke(first: Boolean, second: Boolean, completion: Continuation<Any?>): Any? {
        // A new instance is made on every call, so separate calls never share left and right.
        val lambda = BoolPairLambda(3, completion).also {
            it.left = first
            it.right = second
        }
        return lambda.invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        val leftValue = left
        val rightValue = right
        // A resume carrying a failure rethrows it here, before any Pair is built.
        result.getOrThrow()
        return Pair(leftValue, rightValue)
    }
}
