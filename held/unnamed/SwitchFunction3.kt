/*
 * Performs one of many small operations on a value, chosen by the kind byte fixed at construction.
 * Each branch casts the value to the type it expects, so a mismatched value throws
 * ClassCastException. Cases 11 to 28 and the fallback hand the value to static members of
 * Connecting and Connection.
 */
package unnamed

import computer.iroh.Connecting
import computer.iroh.Connection
import computer.iroh.RustBuffer
import kotlinx.coroutines.CompletableDeferred

class SwitchFunction3(private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind.toInt()) {
            0 -> {
                val c = value as FlagHolder
                c.closed = true
                c.finished = true
                Unit
            }
            1 -> {
                value as String
                CompletableDeferred<Any?>()
            }
            // Gives two lowercase hex digits, and a negative byte is shown unsigned, so 10 gives
            // "0a" and -1 gives "ff".
            2 -> String.format("%02x", value as Byte)
            3 -> {
                value as Boolean
                Unit
            }
            4 -> {
                (value as MessageBuilder).setLabel("Send")
                Unit
            }
            // Negates half the value with truncation toward zero, so 7 gives -3 and -8 gives 4;
            // cases 6 to 8 compute the same.
            5 -> -(value as Int) / 2
            6 -> -(value as Int) / 2
            7 -> -(value as Int) / 2
            8 -> -(value as Int) / 2
            9 -> {
                (value as KeyframeBuilder).apply {
                    durationMillis = 1200
                    // The curve rises to 1 by 300 ms, returns to 0 by 600 ms and holds there until
                    // 1200 ms; each easing applies to the segment that leaves its keyframe.
                    0f at 0
                    (1f at 300).easing = EasingTokens.emphasizedEasing
                    (0f at 600).easing = EasingTokens.emphasizedEasing
                    0f at 1200
                }
                Unit
            }
            10 -> {
                value as Long
                Unit
            }

            11 -> Connecting.I(value as Long)
            12 -> Connecting.O(value as Long)
            13 -> Connecting.K(value as Long)
            14 -> Connecting.N(value as Long)
            15 -> Connecting.w(value as Long)
            16 -> Connecting.M(value as RustBuffer.ByValue)
            17 -> Connection.W(value as Long)
            18 -> Connection.a0(value as RustBuffer.ByValue)
            19 -> Connection.X(value as Long)
            20 -> Connection.N(value as Long)
            21 -> Connection.b0(value as Long)
            22 -> Connection.F(value as Long)
            23 -> Connection.K(value as Long)
            24 -> Connection.d0(value as Long)
            25 -> Connection.e0(value as Long)
            26 -> Connection.M(value as Unit)
            27 -> Connection.c0(value as Long)
            28 -> Connection.p(value as RustBuffer.ByValue)
            else -> Connection.I(value as Long)
        }
}
