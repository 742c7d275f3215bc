/*
 * Implements a one-argument function object whose behaviour is picked by the variant byte. Each
 * branch casts its argument to an expected type, then formats it, decodes it, flips a flag or
 * forwards it to a helper. A wrong argument type fails at the cast with ClassCastException. The
 * secondary constructor ignores its reference and always builds variant 11.
 */
package unnamed

import computer.iroh.EndpointBuilder
import computer.iroh.HomeRelayCallbackImpl
import computer.iroh.Incoming
import computer.iroh.RustBuffer
import kotlin.jvm.internal.Ref
import java.util.Locale
import kotlin.time.InstantKt

class ValueMapper2(@JvmField val variant: Byte) : (Any?) -> Any? {

    constructor(ref: Ref.ObjectRef<*>) : this(11)

    override fun invoke(obj: Any?): Any? {
        when (variant.toInt()) {
            0 -> return EndpointBuilder.p(obj as Long)
            1 -> return EndpointBuilder.G(obj as Long)
            2 -> {
                // Resolves a character reference; an unknown one keeps the matched text
                val match = obj as MatchResult
                val entity = match.groupValues[1]
                var decoded: String? = null
                // The hex form "#x41" parses 41 in base 16 to 65 and gives "A", and the decimal
                // form "#65" gives the same. Zero, out-of-range or unparsable numbers leave
                // decoded null.
                if (!entity.startsWith("#x") && !entity.startsWith("#X")) {
                    if (entity.startsWith("#")) {
                        val codePoint = entity.drop(1).toIntOrNull()
                        if (codePoint != null && Character.isValidCodePoint(codePoint) && codePoint != 0) {
                            decoded = String(Character.toChars(codePoint))
                        }
                    } else {
                        // Named lookups try the exact spelling first, then the lowercase form, so
                        // "AMP" resolves through "amp" when only that key exists.
                        decoded = PodcastFeedParser.namedEntities[entity]
                            ?: PodcastFeedParser.namedEntities[entity.lowercase(Locale.ROOT)]
                    }
                } else {
                    val codePoint = entity.drop(2).toIntOrNull(16)
                    if (codePoint != null && Character.isValidCodePoint(codePoint) && codePoint != 0) {
                        decoded = String(Character.toChars(codePoint))
                    }
                }
                return decoded ?: match.value
            }
            // A negative byte formats as its unsigned value, so -1 gives "ff" and 10 gives "0a".
            3 -> return "%02x".format(obj as Byte)
            // These four variants have the same effect: they mark the holder done and return Unit.
            4, 5, 12, 13 -> {
                obj as FlagHolder
                obj.done = true
                return Unit
            }
            6 -> {
                obj as GameSession
                return TextUtil.concat("on-", obj.id)
            }
            7 -> {
                obj as PlayerRef
                return obj.label
            }
            8 -> {
                obj as EventHolder
                return SpecPair(
                    animSpecA = AnimationSpecs.createFadeAnimation(Animations.tween(180, 6, null), 2),
                    animSpecB = AnimationSpecs.createFadeState(Animations.tween(120, 6, null), 2)
                )
            }
            9 -> return HomeRelayCallbackImpl.p(obj as Long)
            10 -> return HomeRelayCallbackImpl.F(obj as Unit)
            // The cast still checks the type, and any OwnedNode maps to true.
            11 -> {
                obj as OwnedNode
                return true
            }
            14 -> { obj as TimelineRenderer; return Unit }
            15 -> return Incoming.X(obj as Long)
            16 -> return Incoming.F(obj as Unit)
            17 -> return Incoming.W(obj as Long)
            18 -> return Incoming.M(obj as Unit)
            19 -> return Incoming.p(obj as Long)
            20 -> return Incoming.Z(obj as Unit)
            21 -> return Incoming.G(obj as Long)
            22 -> return Incoming.c0(obj as RustBuffer.ByValue)
            23 -> return Incoming.d0(obj as Long)
            24 -> return Incoming.Q(obj as Byte)
            25 -> return Incoming.P(obj as Long)
            26 -> return Incoming.U(obj as Long)
            27 -> return Incoming.N(obj as Long)
            28 -> return Incoming.R(obj as RustBuffer.ByValue)
            else -> {
                obj as Char
                return InstantKt.b(obj)
            }
        }
    }
}
