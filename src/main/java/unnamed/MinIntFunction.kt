package unnamed

import kotlin.math.min

// Function reference to [min] for two Ints. Stateless, so a singleton object.
object MinIntFunction : (Int, Int) -> Int {
    /** Returns the numerically smaller of [p1] and [p2]. */
    override fun invoke(p1: Int, p2: Int): Int = min(p1, p2)
}
