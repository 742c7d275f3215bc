/*
 * Holds a search query, its results, an in-progress flag and an optional error, and prints itself
 * as Search(...) with every field.
 */
package unnamed

data class SearchState(
    val query: String = "",
    val results: List<CandidateInfo> = emptyList(),
    val searching: Boolean = false,
    val error: String? = null,
) {
    override fun toString(): String =
        "Search(query=$query, results=$results, searching=$searching, error=$error)"
}
