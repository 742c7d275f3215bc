/*
 * Matches a pair of values against the stored first and second values, using equals.
 */
package unnamed

interface PairMatcher {
    fun getFirst(): Any?
    fun getSecond(): Any?

    fun matches(first: Any?, second: Any?): Boolean {
        return first == getFirst() && second == getSecond()
    }
}
