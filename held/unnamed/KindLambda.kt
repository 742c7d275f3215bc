/*
 * Picks one of several behaviours by kind, for one argument and a captured value. These are an
 * equality test, a pass over a captured list, clamped inputs combined with the capture, or text
 * that reads "(this)" when the argument is the capture itself.
 */
package unnamed

class KindLambda(
    val kind: Byte,
    val captured: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> p1 == captured
        1 -> {
            val renderer = p1 as ve4
            @Suppress("UNCHECKED_CAST")
            val eligible = captured as ArrayList<we4>
            for (i in 0 until eligible.size) {
                ve4.i(renderer, eligible[i], 0, 0)
            }
            Unit
        }
        2 -> {
            val c = p1 as jg
            // Each input is clamped first, so b = 1.3 becomes 1.0 and c = -0.7 becomes -0.5.
            val interpolated = v7.d(
                c.b.coerceIn(0.0f, 1.0f),
                c.c.coerceIn(-0.5f, 0.5f),
                c.d.coerceIn(-0.5f, 0.5f),
                c.a.coerceIn(0.0f, 1.0f),
                jq0.x,
            )
            val result = wp0(wp0.b(interpolated, captured as gq0))
            result
        }
        // The check is by identity, so an equal but distinct object still prints its own toString.
        3, 4 -> if (p1 !== captured) p1.toString() else "(this)"
        else -> if (p1 !== captured) p1.toString() else "(this)"
    }
}
