/*
 * Returns the captured transition whenever it is called, after checking the argument types and
 * opening and closing an empty replace group.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope as ContentScope
import androidx.compose.animation.EnterTransition as EnterExitTransition
import androidx.compose.runtime.Composer as Composer2
import kotlin.jvm.internal.Lambda

/** Three-argument composable lambda that always yields the captured [value]. */
class ConstantValueLambda(@JvmField val value: EnterExitTransition) : Lambda<Any?>(3), (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        p1 as ContentScope
        val composer = p2 as Composer2
        (p3 as Number).toInt()
        // Each startReplaceGroup needs its matching endReplaceGroup; nothing is emitted between
        // the two calls.
        composer.startReplaceGroup(955869654)
        composer.endReplaceGroup()
        return value
    }
}
