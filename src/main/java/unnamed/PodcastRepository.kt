package unnamed

import com.garmetix.plugin.api.PodcastCategory as Category
import com.garmetix.plugin.api.PodcastDirectory
import com.garmetix.plugin.api.PodcastEpisode
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastPage as EpisodePage
import com.garmetix.plugin.api.PodcastShow
import com.garmetix.plugin.api.ShowSort
import com.garmetix.plugin.api.TranscriptMatch

import kotlinx.coroutines.flow.distinctUntilChanged
import unnamed.PluginManager as DownloadController
import unnamed.PodcastCatalogFlow as StateMapper

/**
 * Repository for podcast requests. Each call resolves the first installed [PodcastDirectory]
 * through [DownloadController], runs the request against it and caches successful results.
 *
 * Results carry the id of the contributing plugin.
 */
class PodcastRepository(private val connector: DownloadController) {

    /** Access-ordered response cache shared by all requests, keyed by plugin id and request key. */
    private val cache = LruMap<String, CacheEntry>(64, 0.75f, true, 1)

    /** Values derived from the connector's status, without consecutive repeats. */
    val state = StateMapper(connector.state, 3).distinctUntilChanged()

    /**
     * storedAt is wall-clock milliseconds, so a change to the system clock shifts the expiry of
     * entries.
     */
    private data class CacheEntry(
        val value: Any?,
        val storedAt: Long,
    )

    /**
     * Runs [request] against the first installed podcasts plugin with a global cache.
     *
     * @param label Short verb phrase passed along with the call (e.g. `Loading trending`).
     * @param key Optional cache key. When null, never cached.
     * @param maxAgeMillis Cache freshness window. Defaults to 10 min.
     */
    private suspend fun <T> fetchCached(
        label: String,
        key: String?,
        maxAgeMillis: Long = 10L * 60 * 1000,
        request: suspend (PodcastDirectory) -> T,
    ): Result<Pair<String, T>> {
        // Only the first installed podcasts plugin is used, even when several are installed.
        val active = connector.loadAll(PodcastDirectory::class.java).firstOrNull()
            ?: return Result.failure(PluginMissingException("No podcasts package is installed"))
        val pluginId = active.first
        val podcasts = active.second
        // The active plugin id is part of the cache key, so switching to another installed plugin
        // does not reuse entries cached for the first one.
        val resolvedKey = key?.let { KeyJoiner.join(pluginId, "|", it) }

        // Expired entries count as misses.
        resolvedKey?.let { k -> synchronized(cache) { cache[k] }?.takeIf { System.currentTimeMillis() - it.storedAt < maxAgeMillis } }?.let {
            // This unchecked cast relies on each key prefix always being stored with the same
            // result type. If two request kinds shared a prefix, this would fail at the caller's
            // use site, not here.
            @Suppress("UNCHECKED_CAST")
            return Result.success(pluginId to it.value as T)
        }

        // Each plugin call is given 25 000 ms (25 s), regardless of the cache window.
        val result = connector.guardedCall(pluginId, label, 25_000L) { request(podcasts) }

        // Only successes are stored, so a failed or timed-out call is retried on the next request
        // instead of being remembered.
        result.onSuccess { value ->
            resolvedKey?.let { k -> synchronized(cache) { cache[k] = CacheEntry(value, System.currentTimeMillis()) } }
            // This returns from fetchCached itself, so the failure cast below is reached only when
            // the call did not succeed.
            return Result.success(pluginId to value)
        }
        // A failed Result holds no value, so changing its type parameter leaves the exception as
        // it is.
        @Suppress("UNCHECKED_CAST")
        return result as Result<Pair<String, T>>
    }

    /** Browse shows in [collectionId] sorted by [sort], paged from [page]. */
    suspend fun browseShows(
        collectionId: String,
        sort: ShowSort,
        page: Int,
    ): Result<EpisodePage<RawEpisode>> {
        val key = "browse|$collectionId|$sort|$page"
        return fetchCached(
            label = "Browsing",
            key = key,
            request = BrowseShowsRequest(collectionId, sort, page, null),
        ).map(::toShowPage)
    }

    /** Returns every category on the podcasts plugin. Cached for 6 h. */
    suspend fun listCategories(): Result<List<Category>> {
        return fetchCached(
            label = "Listing categories",
            key = "categories",
            maxAgeMillis = 6L * 60 * 60 * 1000,
            request = CategoriesRequest(2, null, 5),
        ).map { it.second as List<Category> }
    }

    /** List episodes of the show with the `"<pluginId>:<showId>"` id [showId]. */
    suspend fun listEpisodes(
        showId: String,
        page: Int,
    ): Result<EpisodePage<EpisodeRef>> {
        // A malformed id yields an empty first-page result without calling any plugin, rather than
        // a failure.
        val parts = splitKey(showId) ?: return Result.success(EpisodePage(emptyList(), page, false, 0))

        // The key uses only the part after the colon. The plugin prefix comes from the active
        // plugin, not from the plugin named in showId.
        return fetchCached(
            label = "Listing episodes",
            key = "episodes-of|${parts.second}|$page",
            request = ListingRequest<PodcastPage<PodcastEpisode>>(parts.second, page, null, 0),
        ).map(::toEpisodePage)
    }

    /** Episode-level search across the podcasts plugin. */
    suspend fun searchEpisodes(
        query: String,
        page: Int,
    ): Result<EpisodePage<EpisodeRef>> {
        // The query is trimmed and lowercased for the key only, so `" News "` and `"news"` share
        // one cache entry. The untrimmed query is still sent to the plugin.
        val key = "episodes|${query.trim().lowercase()}|$page"
        return fetchCached("Searching episodes", key, request = ListingRequest<PodcastPage<PodcastEpisode>>(query, page, null, 1))
            .map(::toEpisodePage)
    }

    /** Show-level search across the podcasts plugin. */
    suspend fun searchShows(
        query: String,
        page: Int,
    ): Result<EpisodePage<RawEpisode>> {
        val key = "shows|${query.trim().lowercase()}|$page"
        return fetchCached(
            "Searching shows", key, request = ListingRequest<PodcastPage<PodcastShow>>(query, page, null, 2),
        ).map(::toShowPage)
    }

    /** Transcript search across the podcasts plugin. */
    suspend fun searchTranscripts(
        query: String,
        page: Int,
    ): Result<EpisodePage<Pair<EpisodeRef, TranscriptMatch>>> {
        val key = "transcripts|${query.trim().lowercase()}|$page"
        return fetchCached("Searching transcripts", key, request = ListingRequest<PodcastPage<TranscriptMatch>>(query, page, null, 3))
            .map { (pluginId, result) ->
                EpisodePage(
                    result.items.map { match -> EpisodeRef(pluginId, match.episode) to match },
                    result.page,
                    result.hasMore,
                    result.total,
                )
            }
    }

    /** Open a show and (optionally) return its metadata. */
    suspend fun openShow(showId: String): Result<RawEpisode?> {
        // A malformed id gives a successful null result, the same as a show the plugin does not
        // return.
        val parts = splitKey(showId) ?: return Result.success(null)
        val pluginId = parts.first
        val key = "show|${parts.second}"
        return fetchCached("Opening a show", key, request = ShowRequest<PodcastShow?>(parts.second, null, 0)).map { (activeId, show) ->
            show?.let { RawEpisode(activeId, it) }
        }
    }

    /** Plugin-side show suggestions for [episodeId]. */
    suspend fun suggest(episodeId: String): Result<List<RawEpisode>> {
        val key = "suggest|${episodeId.trim().lowercase()}"
        return fetchCached("Suggesting", key, request = ShowRequest<List<PodcastShow>>(episodeId, null, 1))
            .map { (pluginId, items) -> items.map { RawEpisode(pluginId, it) } }
    }

    /** Plugin-side summary of [text] and [source]. Cached for 6 h. */
    suspend fun summarise(
        text: String,
        source: ArrayList<String>,
    ): Result<String?> {
        // Different source lists with equal hash codes share one entry. ArrayList hashes depend on
        // both content and order.
        val key = "summary|${text.trim().lowercase()}|${source.hashCode()}"
        return fetchCached(
            label = "Summarising",
            key = key,
            maxAgeMillis = 6L * 60 * 60 * 1000,
            request = ImportWorkerScope(
                text,
                source,
                null,
                22,
            ),
        ).map { it.second as String? }
    }

    /** Full-text transcript of [episode]'s episode, null when the plugin has none. Cached for 6 h. */
    suspend fun readTranscript(episode: EpisodeRef): Result<String?> {
        val key = "transcript|${episode.info.id}"
        return fetchCached(
            label = "Reading a transcript",
            key = key,
            maxAgeMillis = 6L * 60 * 60 * 1000,
            request = readFullTranscriptIfNeeded(10, episode, null),
        ).map { it.second as String? }
    }

    /** Trending shows, paged from [page]. */
    suspend fun loadTrending(page: Int): Result<EpisodePage<RawEpisode>> {
        val key = "trending|$page"
        return fetchCached(
            label = "Loading trending",
            key = key,
            request = TrendingRequest(page, null),
        ).map(::toShowPage)
    }

    companion object {
        /** Tags each episode of a plugin page with the contributing plugin id. */
        private fun toEpisodePage(pair: Pair<String, PodcastPage<PodcastEpisode>>): EpisodePage<EpisodeRef> {
            val (pluginId, page) = pair
            return EpisodePage(page.items.map { EpisodeRef(pluginId, it) }, page.page, page.hasMore, page.total)
        }

        /** Tags each show of a plugin page with the contributing plugin id. */
        private fun toShowPage(pair: Pair<String, PodcastPage<PodcastShow>>): EpisodePage<RawEpisode> {
            val (pluginId, page) = pair
            return EpisodePage(page.items.map { RawEpisode(pluginId, it) }, page.page, page.hasMore, page.total)
        }

        /**
         * Split a `"<pluginId>:<id>"` key at its first `:`.
         *
         * Returns `null` when there is no `:` or the key starts with it.
         */
        private fun splitKey(key: String): Pair<String, String>? {
            // Returns -1 when there is no colon and 0 when the plugin part would be empty, so `ci
            // <= 0` rejects both. For example, `"abc:12:3"` splits into `"abc"` and `"12:3"`.
            val ci = key.indexOf(':')
            if (ci <= 0) return null
            return key.substring(0, ci) to key.substring(ci + 1)
        }
    }
}
