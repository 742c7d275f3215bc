package com.garmetix.plugin.api

/**
 * Optional capability: a podcast index. Searching, browsing and episode lookup
 * are abstract; transcript search, trending, transcripts, suggestions and
 * summaries have defaults.
 */
interface PodcastDirectory {
    /**
     * No default here: implementations must supply these three, plus searchEpisodes, categories
     * and browse.
     */
    suspend fun searchShows(text: String, page: Int): PodcastPage<PodcastShow>
    /**
     * Unlike transcript, the result is non-null; there is no "none" value.
     */
    suspend fun show(showId: String): PodcastShow
    /**
     * The default trending calls browse(null, ShowSort.Popular, page), so browse must accept a
     * null category.
     */
    suspend fun episodes(showId: String, page: Int): PodcastPage<PodcastEpisode>
    /** Literal [text] matches in indexed transcripts; empty by default. */
    suspend fun searchTranscripts(text: String, page: Int): PodcastPage<TranscriptMatch> =
        PodcastPage.empty<TranscriptMatch>(page)
    /** Cross-show episode text search. */
    suspend fun searchEpisodes(text: String, page: Int): PodcastPage<PodcastEpisode>
    /** The plugin's genres for filtering [browse]. */
    suspend fun categories(): List<PodcastCategory>
    /** Top shows for a [sort]. A null [category] means all categories. */
    suspend fun browse(category: String?, sort: ShowSort, page: Int): PodcastPage<PodcastShow>
    /** Trending shows — popular shows across all categories. */
    suspend fun trending(page: Int) = browse(null, ShowSort.Popular, page)
    /** Raw transcript for [episodeId]; null if none. */
    suspend fun transcript(episodeId: String): String? = null
    /** Shows matching free [text]. Empty by default. */
    suspend fun suggest(text: String): List<PodcastShow> = emptyList()
    /** A summary for [text] and [episodeTitles]; null = no summary. */
    suspend fun summarize(text: String, episodeTitles: List<String>): String? = null
}
