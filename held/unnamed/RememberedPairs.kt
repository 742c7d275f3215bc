package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

object RememberedPairs {
    val EmptyPair = ColumnMeasurePolicy(
        Arrangement2.DEFAULT_ARRANGEMENT,
        ComposeDefaults.Top,
    )

    /** Returns the shared [EmptyPair] for the default pair, otherwise a policy remembered per key pair. */
    @Composable
    fun rememberPolicy(
        scroller: NestedScroller,
        shape: Shape2,
    ): ColumnMeasurePolicy {
        // The default pair skips remember, so every caller with the defaults gets the one shared
        // instance.
        if (
            scroller == Arrangement2.DEFAULT_ARRANGEMENT &&
            shape == ComposeDefaults.Top
        ) {
            return EmptyPair
        }
        // Rebuilt only when scroller or shape changes.
        return remember(scroller, shape) {
            ColumnMeasurePolicy(scroller, shape)
        }
    }

}
