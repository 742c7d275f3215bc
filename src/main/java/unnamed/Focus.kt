/*
 * Pairs a nullable now item with a list of next items.
 */
package unnamed

data class Focus(
    val now: Item3?,
    val next: List<Item3>,
)
