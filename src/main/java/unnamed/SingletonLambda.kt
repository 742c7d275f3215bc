/*
 * Provides two shared one-argument functions. IDENTITY returns its argument unchanged.
 * UNIT_FUNCTION accepts a draw scope, draws nothing and returns Unit.
 */
package unnamed

import androidx.compose.ui.graphics.drawscope.DrawScope as DrawingScope

import kotlin.jvm.internal.Lambda

class SingletonLambda(
    val type: Byte,
    arity: Int
): Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (type.toInt()) {
            0 -> return p1
            else -> {
                // The cast only checks the type, so a non-null argument that is not a DrawScope
                // throws.
                p1 as DrawingScope?
                return Unit
            }
        }
    }

    companion object {
        @JvmField val IDENTITY = SingletonLambda(0, 1)
        @JvmField val UNIT_FUNCTION = SingletonLambda(1, 1)
    }
}
