/*
 * Places every non-null item of one of two arrays on the given TimelineRenderer. Mode 0 reads
 * owner.items with offsetX and offsetY, and any other mode reads altItems with altX and altY. Both
 * branches pack the item's x and y and the area values into longs, take half the difference scaled
 * by a zero factor, and pass the unpacked x and y to place.
 */
package unnamed

import kotlin.jvm.functions.Function1

class PlaceItemsLambda(
    private val owner: PlacementHolder,
    private val mode: Byte,
) : Function1<TimelineRenderer, Unit> {

    // Places each item aligned to the start of the area (bias -1 gives offset 0).
    override fun invoke(timeline: TimelineRenderer) {
        when (mode.toInt()) {
            0 -> {
                val items: Array<TimelineItem?> = owner.items
                val offsetX = owner.offsetX
                val offsetY = owner.offsetY
                for (item in items) {
                    if (item != null) {
                        // x sits in the high 32 bits and y in the low 32 bits; the mask keeps a
                        // negative y from spilling into x.
                        val itemPacked = (item.x.toLong() shl 32) or (item.y.toLong() and 0xffffffffL)
                        val areaPacked = (offsetX.toLong() shl 32) or (offsetY.toLong() and 0xffffffffL)
                        val layoutDirection = gu2.Ltr
                        val layoutDirection2 = gu2.Ltr
                        // The factor 1.0f + -1.0f is 0, so each axis rounds to 0. With area x 100
                        // and item x 40, (100 - 40) / 2 = 30, times 0 gives 0, and the item is
                        // placed at 0, 0.
                        val offsetPacked = (Math.round((1.0f + -1.0f) * (((areaPacked shr 32).toInt() - (itemPacked shr 32).toInt()) / 2.0f)).toLong() shl 32) or
                                (Math.round((1.0f + -1.0f) * (((areaPacked and 0xffffffffL).toInt() - (itemPacked and 0xffffffffL).toInt()) / 2.0f)).toLong() and 0xffffffffL)
                        timeline.place(item, (offsetPacked shr 32).toInt(), (offsetPacked and 0xffffffffL).toInt())
                    }
                }
            }
            else -> {
                val items: Array<TimelineItem?> = owner.altItems
                val offsetX = owner.altX
                val offsetY = owner.altY
                for (item in items) {
                    if (item != null) {
                        val itemPacked = (item.x.toLong() shl 32) or (item.y.toLong() and 0xffffffffL)
                        // This uses the same packing as mode 0 with the operands in the other
                        // order, so x still ends up high and y low.
                        val areaPacked = (offsetY.toLong() and 0xffffffffL) or (offsetX.toLong() shl 32)
                        val layoutDirection = gu2.Ltr
                        val layoutDirection2 = gu2.Ltr
                        val shiftX = Math.round((1.0f + -1.0f) * (((areaPacked shr 32).toInt() - (itemPacked shr 32).toInt()) / 2.0f))
                        // shiftX is packed into the high half, so place again receives x and then
                        // y, both 0 here.
                        val offsetPacked = (Math.round((1.0f + -1.0f) * (((areaPacked and 0xffffffffL).toInt() - (itemPacked and 0xffffffffL).toInt()) / 2.0f)).toLong() and 0xffffffffL) or
                                (shiftX.toLong() shl 32)
                        timeline.place(item, (offsetPacked shr 32).toInt(), (offsetPacked and 0xffffffffL).toInt())
                    }
                }
            }
        }
    }
}
