/*
 * Performs one of two start actions on a target n30, picked by kind. For 0 it launches a coroutine
 * in a scope built from the stored context and start mode and returns the Job. For any other kind
 * it runs the function on the stored Executor and returns the stored string. Both paths first pass
 * a v value to target.c?.a, a call that is skipped when c is null.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExecutorLaunchAction(
    val first: Any?,
    val second: Any?,
    val block: kotlin.Function<*>,
    val kind: Byte
) : o30 {

    @Suppress("UNCHECKED_CAST")
    override fun g(target: n30): Any? {
        return when (kind.toInt()) {
            0 -> {
                val context = first as CoroutineContext
                val start = second as CoroutineStart
                val function = block as kotlin.Function2<CoroutineScope, Continuation<Unit>, Any?>
                val job = context[Job]
                val v1 = v(6, job)
                val ub = ub1.INSTANCE
                target.c?.a(v1, ub)
                CoroutineScope(context).launch(start = start, block = xz(function, target, null, 5))
            }
            else -> {
                val executor = first as Executor
                val s = second as String
                val function = block as () -> Unit
                // The same flag object goes into v and into b40, so both work on one shared state.
                val ab = AtomicBoolean(false)
                val v1 = v(7, ab)
                val ub = ub1.INSTANCE
                target.c?.a(v1, ub)
                val pw = b40(ab, target, function, 2)
                executor.execute(pw)
                s
            }
        }
    }
}
