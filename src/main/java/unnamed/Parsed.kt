/*
 * Data holder for a parsed title, author, optional artwork URL, description and episode list.
 */
package unnamed

data class Parsed(
    val title: String, val author: String,
    val artworkUrl: String?, val description: String,
    val episodes: ArrayList<*>,
)
