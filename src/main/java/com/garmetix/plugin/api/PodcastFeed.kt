package com.garmetix.plugin.api

/** A parsed RSS feed: show metadata with one page of episodes. */
data class PodcastFeed(
    val title: String,
    val author: String,
    val artworkUrl: String?,
    val description: String,
    val episodes: List<FeedEpisode>,
    val total: Int,
)
