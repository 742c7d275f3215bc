/*
 * A single function object whose behavior is picked by kind, a byte from 0 to 4, with the meaning
 * of payload set by that kind. Each branch casts both the argument and payload to the types it
 * needs, so a mismatch fails with a cast exception at call time.
 */
package unnamed

class DispatchLambda : Function1<Any?, Any?> {
    @JvmField
    val kind: Byte

    @JvmField
    var payload: Any?

    constructor(values: Any?) {
        // The array-only constructor always makes an index-to-string lookup.
        this.kind = 2
        this.payload = (values as Array<Any?>)
    }

    constructor(kind: Byte, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    constructor() {
        // Kind 4 has no branch of its own and runs the else branch, where a null payload means
        // nothing gets changed.
        this.kind = 4
        this.payload = null
    }

    override fun invoke(p1: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val item = p1 as TimelineRenderer
                val it = payload as TimelineItem
                TimelineRenderer.placeAt(item, it, 0, 0)
                return Unit
            }
            1 -> {
                val b = p1 as MessageBuilder
                val text = payload as String
                val rank = CardGame.rankText(text)
                // The suit is read from the second character, so the text must be at least two
                // characters long.
                val suit = CardGame.suitSymbol(text[1])
                MessageTemplates.setDescription(b, "$rank of $suit")
                return Unit
            }
            2 -> {
                val idx = (p1 as Number).toInt()
                return (payload as Array<Any?>)[idx] as String
            }
            3 -> {
                val tick = (p1 as Number).toLong()
                // Integer division drops the remainder: a tick of 3,500,000 passes 3 to the
                // wrapped function.
                return (payload as Function1<Long, Any?>).invoke(tick / 1000000L)
            }
            else -> {
                val expand = p1 as Boolean
                val keeper = payload as Gesture?
                keeper?.active = expand
                return Unit
            }
        }
    }
}
