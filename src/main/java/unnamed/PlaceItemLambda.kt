/*
 * Places the wrapped Placeable at offset (0, 0) inside whatever placement scope the function is
 * invoked with.
 */
package unnamed

import androidx.compose.ui.layout.Placeable as TimelineItem
import androidx.compose.ui.layout.Placeable.PlacementScope as TimelineRenderer
import kotlin.jvm.internal.Lambda

class PlaceItemLambda(
    @JvmField val target: TimelineItem,
    @JvmField val kind: Byte,
) : Lambda<Unit>(1), Function1<TimelineRenderer, Unit> {
    // Every kind places the item at the origin.
    override fun invoke(scope: TimelineRenderer) {
        with(scope) { target.place(0, 0) }
    }
}
