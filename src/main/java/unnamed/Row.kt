/*
 * Holds display data for one list row; only key, title and subtitle are required, and chevron
 * defaults to true.
 */
package unnamed

internal data class Row(
    val key: String,
    val title: String,
    val subtitle: String,
    val artworkUrl: String? = null,
    val badge: String? = null,
    val progress: Float? = null,
    val highlights: List<Any> = emptyList(),
    val chevron: Boolean = true,
)
