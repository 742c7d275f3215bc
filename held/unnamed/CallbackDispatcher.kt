/*
 * Dispatches a two-argument call to one of about thirty behaviours chosen by the byte passed at
 * construction. Many kinds forward a Long handle and a UniffiRustCallStatus to static functions on
 * the imported iroh classes and return their result. The other kinds build string keys from an
 * index and an item, read an IndexedContent at a position, compare two triples, or turn a status
 * code into Unit or null. Each branch casts its arguments without checks, so wrong argument types
 * throw a ClassCastException.
 */
package unnamed

import computer.iroh.Incoming
import computer.iroh.NetworkChangeCallbackImpl
import computer.iroh.PathChangeCallbackImpl
import computer.iroh.PathEventCallbackImpl
import computer.iroh.ProtocolHandlerImpl
import computer.iroh.RecvStream
import computer.iroh.UniffiRustCallStatus
import kotlin.Triple

/**
 * The kind never changes after construction, so one instance always runs the same branch; any kind
 * outside 0 to 28 takes the final branch.
 */
class CallbackDispatcher(private val kind: Byte) : Function2<Any?, Any?, Any?> {
    override operator fun invoke(first: Any?, second: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                // Kinds 0 and 1 behave the same: 204 or 404 gives Unit, while 302 or 500 gives
                // null. The second argument must still be a String, or the cast throws.
                val status = first as Int
                second as String
                // Success codes and "not found" both count as handled
                return if (status in 200 until 300 || status == 404) Unit else null
            }
            1 -> {
                val status = first as Int
                second as String
                return if (status in 200 until 300 || status == 404) Unit else null
            }
            2 -> {
                // The handle and status are handed over unchanged, and whatever the called
                // function returns is passed back.
                return Incoming.T(first as Long, second as UniffiRustCallStatus)
            }
            3 -> {
                return Incoming.O(first as Long, second as UniffiRustCallStatus)
            }
            4 -> {
                return Incoming.w(first as Long, second as UniffiRustCallStatus)
            }
            5 -> {
                return Incoming.H(first as Long, second as UniffiRustCallStatus)
            }
            6 -> {
                return Incoming.b0(first as Long, second as UniffiRustCallStatus)
            }
            7 -> {
                return Incoming.a0(first as Long, second as UniffiRustCallStatus)
            }
            8 -> {
                return Incoming.K(first as Long, second as UniffiRustCallStatus)
            }
            9 -> {
                val index = first as Int
                val item = second as MenuItem
                // An item named Tea at index 3 yields the key Tea-3.
                return StringBuilder(item.name).append("-").append(index).toString()
            }
            10 -> {
                first as Int
                // The first argument must be an Int, but only the pair's key is returned.
                return (second as IdPair).key
            }
            11 -> {
                // Only the first components are compared. Two null triples, or two with null first
                // components, count as equal, and a non-String first component makes the cast
                // throw.
                val triple = first as Triple<*, *, *>?
                val triple2 = second as Triple<*, *, *>?
                return (triple?.first as String?) == (triple2?.first as String?)
            }
            12 -> {
                val index = first as Int
                val line = second as Line
                // A line at 1500 ms and index 2 gives 1500-2, so lines sharing a time stay
                // distinct by position.
                return line.timeMs.toString() + "-" + index
            }
            13 -> {
                return NetworkChangeCallbackImpl.w(first as Long, second as UniffiRustCallStatus)
            }
            14 -> {
                // Kinds 14 to 17 each read one aspect of the same IndexedContent at the position
                // given as the second argument.
                return (first as IndexedContent).itemAt(second as Int)
            }
            15 -> {
                return (first as IndexedContent).keyAt(second as Int)
            }
            16 -> {
                return (first as IndexedContent).typeAt(second as Int)
            }
            17 -> {
                return (first as IndexedContent).spanAt(second as Int)
            }
            18 -> {
                return PathChangeCallbackImpl.p(first as Long, second as UniffiRustCallStatus)
            }
            19 -> {
                return PathEventCallbackImpl.p(first as Long, second as UniffiRustCallStatus)
            }
            20 -> {
                val index = first as Int
                val item = second as CategoryItem
                // Uses # as the separator, so an item named Juice at index 0 gives Juice#0.
                return item.name + "#" + index
            }
            21 -> {
                return ProtocolHandlerImpl.p(first as Long, second as UniffiRustCallStatus)
            }
            22 -> {
                return ProtocolHandlerImpl.I(first as Long, second as UniffiRustCallStatus)
            }
            23 -> {
                return RecvStream.a0(first as Long, second as UniffiRustCallStatus)
            }
            24 -> {
                return RecvStream.S(first as Long, second as UniffiRustCallStatus)
            }
            25 -> {
                return RecvStream.I(first as Long, second as UniffiRustCallStatus)
            }
            26 -> {
                return RecvStream.e0(first as Long, second as UniffiRustCallStatus)
            }
            27 -> {
                return RecvStream.P(first as Long, second as UniffiRustCallStatus)
            }
            28 -> {
                return RecvStream.p(first as Long, second as UniffiRustCallStatus)
            }
            else -> {
                // Covers kind 29 and every other unlisted byte, including negative ones.
                return RecvStream.F(first as Long, second as UniffiRustCallStatus)
            }
        }
    }
}
