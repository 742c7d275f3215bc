/*
 * Forward a query unchanged to the directory's show and suggest calls, returning whatever each
 * returns.
 */
package unnamed

import com.garmetix.plugin.api.PodcastDirectory

internal suspend fun showQuery(dir: PodcastDirectory, query: String) =
    dir.show(query)

internal suspend fun suggestQuery(dir: PodcastDirectory, query: String) =
    dir.suggest(query)
