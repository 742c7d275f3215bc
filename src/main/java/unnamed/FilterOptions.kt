/*
 * Immutable holder of five collections whose toString labels it Snapshot instead of with its class
 * name.
 */
package unnamed

data class FilterOptions(
    val home: List<Any?>,
    val follows: List<Any?>,
    val inProgress: List<Any?>,
    val downloads: Map<Any?, Any?>,
    val states: Map<Any?, Any?>
) {
    override fun toString(): String =
        "Snapshot(home=$home, follows=$follows, inProgress=$inProgress, downloads=$downloads, states=$states)"
}
