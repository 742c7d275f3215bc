/*
 * An immutable record of one search: typed and submitted text, tab, suggestions and song
 * highlights.
 */
package unnamed

import unnamed.PluginPodcastShow as Suggestion

data class SearchSnapshot(
    val query: String,
    val submitted: String,
    val tab: ActionKind,
    val suggestions: List<Suggestion>,
    val highlights: Map<String, List<Song>>,
)
