/*
 * Three small suspend lambdas share one class. Each takes two values plus a continuation and
 * returns a result without suspending. invoke builds a fresh instance for the chosen code, stores
 * the two values in name and source, and runs invokeSuspend once with a successful Unit result.
 * Codes 0 and 1 return the given name, or the record's primary or secondary name when that name is
 * null. Code 2 pairs the source item with the name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class ResolveNameSuspendLambda : SuspendLambda, (Any?, Any?, Any?) -> Any? {

    /**
     * Builds a template instance with no continuation; invoke copies only its code into each new
     * instance.
     */
    constructor (type: Byte) : super(3, null){
        this.type = type
    }

    constructor(
        arity: Int,
        continuation: Continuation<Any?>?,
        type: Byte
    ) : super(arity, continuation) {
        this.type = type
    }

    val type: Byte
    var name: String? = null
    var source: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (type.toInt()) {
            0 -> {
                val s = ResolveNameSuspendLambda(3, p3 as Continuation<Any?>?, 0)
                s.name = p1 as String?
                s.source = p2 as NameRecord?
                return s.invokeSuspend(Result.success(Unit))
            }
            1 -> {
                val s = ResolveNameSuspendLambda(3, p3 as Continuation<Any?>?, 1)
                s.name = p1 as String?
                s.source = p2 as NameRecord?
                return s.invokeSuspend(Result.success(Unit))
            }
            else -> {
                // For this code the argument order is reversed: the item comes first and the name
                // second.
                val s = ResolveNameSuspendLambda(3, p3 as Continuation<Any?>?, 2)
                s.source = p1 as SourceItem?
                s.name = p2 as String?
                return s.invokeSuspend(Result.success(Unit))
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (type.toInt()) {
            0 -> {
                val name = this.name
                val record = source as NameRecord?
                result.throwOnFailure()
                if (name == null) {
                    record?.primaryName
                } else {
                    name
                }
            }
            1 -> {
                val name = this.name
                val record = source as NameRecord?
                result.throwOnFailure()
                if (name == null) {
                    record?.secondaryName
                } else {
                    name
                }
            }
            else -> {
                val item = source as SourceItem?
                val name = this.name
                result.throwOnFailure()
                item to name
            }
        }
    }
}
