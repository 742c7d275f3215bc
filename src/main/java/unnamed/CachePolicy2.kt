/*
 * Pairs an optional aheadBytes value with resumeBelowBytes, printed under the name Policy.
 */
package unnamed

internal data class CachePolicy2(val aheadBytes: Long?, val resumeBelowBytes: Long) {
    override fun toString(): String =
        "Policy(aheadBytes=$aheadBytes, resumeBelowBytes=$resumeBelowBytes)"
}
