/*
 * Adapts three different calls to one two-argument function type: each constructor fixes a kind
 * code (0, 1 or 2) along with a target and a flag, and invoke switches on that code to pick the
 * handler and cast its arguments.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineContextKt

/**
 * Two-argument function that forwards its arguments to one of three handlers,
 * selected by [kind].
 */
class ArgBinder private constructor(
    @JvmField val kind: Byte,
    @JvmField val target: Any,
    @JvmField val flag: Boolean,
) : (Any?, Any?) -> Any? {
    constructor(flag: Boolean, target: () -> Unit, changed: Int) : this(0, target, flag)

    constructor(target: GestureState, flag: Boolean, changed: Int) : this(1, target, flag)

    constructor(target: Ref.ObjectRef<Any?>, flag: Boolean) : this(2, target, flag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind.toInt()) {
        0 -> {
            ActionDispatcher.dispatch(
                flag,
                target as (() -> Unit),
                p1 as Composer2,
                Preconditions2.slotOf(1)
            )
            Unit
        }
        1 -> {
            BorderModifiers.applyBorder(
                target as GestureState,
                flag,
                p1 as Composer2,
                Preconditions2.slotOf(1)
            )
            Unit
        }
        else -> CoroutineContextKt.c(
            target as Ref.ObjectRef<Any?>,
            flag,
            p1 as CoroutineContext,
            p2 as CoroutineContext.Element
        )
    }
}
