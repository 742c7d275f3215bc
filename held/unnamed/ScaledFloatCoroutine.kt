/*
 * Turns a starting float into a result, running a suspending call seeded with it when its
 * magnitude is large enough.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class ScaledFloatCoroutine(
    private val initialValue: Float,
    private val behavior: y61,
    private val target: qx2
) {
    suspend fun run(): Float {
        // Values of magnitude up to 1 are returned unchanged.
        if (Math.abs(initialValue) > 1.0f) {
            // Passed into the lz0 block, and whatever it holds after the call is returned.
            val value = Ref.FloatRef()
            value.element = initialValue
            val cancelledValue = Ref.FloatRef()
            val scope = h8.b(initialValue, 28)
            try {
                val spec = behavior.a
                val block = lz0(cancelledValue, target, value, behavior, 1.toByte())
                qt5.a(scope, w41(spec, x8.x, scope.e.value, scope.n), Long.MIN_VALUE, block)
            } catch (e: CancellationException) {
                // On cancellation the result is read from scope.c at scope.n, so a cancelled run
                // still returns a value.
                value.element = scope.c.b(scope.n)
            }
            return value.element
        } else {
            return initialValue
        }
    }
}
