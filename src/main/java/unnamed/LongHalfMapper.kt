/*
 * Applies transform to one 32-bit half of a packed DelayRequest (IntSize), picked by mode. Modes 0
 * and 2 replace the high half (width), and 1 and 3 the low half (height), keeping the other. Mode
 * 4 and any other mode return a Packed (IntOffset) whose low half is transform(height) and whose
 * high half is zero.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.ui.unit.IntOffset as Packed
import androidx.compose.ui.unit.IntSize as DelayRequest

class LongHalfMapper(
    val transform: (Int) -> Int, val mode: Byte,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? = when (mode.toInt()) {
        0 -> {
            // Masking the result stops a negative transform from sign-extending into the other
            // half; e.g. width 100, height 50 and doubling give width 200, height 50.
            val bits = (o as DelayRequest).packedValue
            DelayRequest(
                (bits and 0xFFFFFFFFL)
                    or ((transform((bits ushr 32).toInt()).toLong() and 0xFFFFFFFFL) shl 32)
            )
        }

        1 -> {
            val bits = (o as DelayRequest).packedValue
            DelayRequest(
                (transform((bits and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL)
                    or (((bits ushr 32).toInt().toLong() and 0xFFFFFFFFL) shl 32)
            )
        }

        2 -> {
            val bits = (o as DelayRequest).packedValue
            DelayRequest(
                (bits and 0xFFFFFFFFL)
                    or ((transform((bits ushr 32).toInt()).toLong() and 0xFFFFFFFFL) shl 32)
            )
        }

        3 -> {
            val bits = (o as DelayRequest).packedValue
            DelayRequest(
                (transform((bits and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL)
                    or (((bits ushr 32).toInt().toLong() and 0xFFFFFFFFL) shl 32)
            )
        }

        4 -> Packed(
            transform(((o as DelayRequest).packedValue and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL
        )

        else -> Packed(
            transform(((o as DelayRequest).packedValue and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL
        )
    }
}
