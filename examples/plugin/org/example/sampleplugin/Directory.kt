package org.example.sampleplugin

import com.garmetix.plugin.api.PodcastCategory
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastFeeds
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort

/** Shows from "<server>/shows" rows "id, title, author, category, feedUrl"; episodes from each feed. */
class Directory(private val host: Host) : PodcastDirectory {
    private suspend fun shows() = host.rows("${host.server}/shows").map {
        PodcastShow(it[0], it[1], author = it[2], categories = listOf(it[3]), feedUrl = it[4])
    }

    private fun <T> page(all: List<T>, page: Int) =
        PodcastPage(all.drop((page - 1) * PAGE).take(PAGE), page, all.size > page * PAGE, all.size.toLong())

    override suspend fun searchShows(text: String, page: Int) = page(shows().filter { it.title.contains(text, true) }, page)

    override suspend fun show(showId: String) = shows().first { it.id == showId }

    override suspend fun episodes(showId: String, page: Int): PodcastPage<PodcastEpisode> {
        val show = show(showId)
        val feeds = host.context.service(PodcastFeeds::class.java) ?: return PodcastPage.empty(page)
        val feed = feeds.read(show.feedUrl!!, (page - 1) * PAGE, PAGE) ?: return PodcastPage.empty(page)
        val items = feed.episodes.map {
            PodcastEpisode(it.guid, show.id, show.title, it.title, it.audioUrl, it.artworkUrl, it.durationSec, it.publishedAtMs, it.description)
        }
        return PodcastPage(items, page, feed.total > page * PAGE, feed.total.toLong())
    }

    override suspend fun searchEpisodes(text: String, page: Int) =
        page(shows().flatMap { episodes(it.id, 1).items }.filter { it.title.contains(text, true) }, page)

    override suspend fun categories() =
        shows().flatMap { it.categories }.groupingBy { it }.eachCount().map { (c, n) -> PodcastCategory(c, c, n.toLong()) }

    override suspend fun browse(category: String?, sort: ShowSort, page: Int): PodcastPage<PodcastShow> {
        val shows = shows().filter { category == null || category in it.categories }
        return page(if (sort == ShowSort.AToZ) shows.sortedBy { it.title } else shows, page)
    }

    private companion object {
        const val PAGE = 20
    }
}
