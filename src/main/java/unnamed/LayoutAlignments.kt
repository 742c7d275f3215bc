/*
 * Picks the left and right Layout.Alignment constants by name. If one is not found at runtime, its
 * field stays ALIGN_NORMAL.
 */
package unnamed

import android.text.Layout

object LayoutAlignments {
    val start: Layout.Alignment
    val end: Layout.Alignment

    init {
        var leftAlign = Layout.Alignment.ALIGN_NORMAL
        var rightAlign = Layout.Alignment.ALIGN_NORMAL

        for (alignment in Layout.Alignment.values()) {
            when (alignment.name) {
                "ALIGN_LEFT" -> leftAlign = alignment
                "ALIGN_RIGHT" -> rightAlign = alignment
            }
        }

        start = leftAlign
        end = rightAlign
    }
}
