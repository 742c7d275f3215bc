/*
 * Supplies column measure policies, returning one shared instance for top arrangement with start
 * alignment and a remembered one for other pairs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.Vertical as NestedScroller
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Horizontal as Shape2

object RememberedPairs {
    /**
     * Built once with the object and reused by every caller that asks for the default pair.
     */
    val EmptyPair = ColumnMeasurePolicy(
        Arrangement.Top,
        Alignment.Start,
    )

    /** Returns the shared [EmptyPair] for the default pair, otherwise a policy remembered per key pair. */
    @Composable
    fun rememberPolicy(
        scroller: NestedScroller,
        shape: Shape2,
    ): ColumnMeasurePolicy {
        // For the default pair, remember is never called.
        if (
            scroller == Arrangement.Top &&
            shape == Alignment.Start
        ) {
            return EmptyPair
        }
        // Keyed on both arguments, so a change to either builds a new policy, while equal keys
        // reuse the old one.
        return remember(scroller, shape) {
            ColumnMeasurePolicy(scroller, shape)
        }
    }

}
