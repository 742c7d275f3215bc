package com.garmetix.plugin.api

/**
 * A podcast show's metadata, as built by a plugin from its provider's result.
 */
data class PodcastShow(
    val id: String,
    val title: String,
    val author: String = "",
    val artworkUrl: String? = null,
    val description: String = "",
    val categories: List<String> = emptyList(),
    val episodeCount: Int? = null,
    val feedUrl: String? = null,
    /** Adult/explicit content flag (defaults false: providers that don't flag it aren't marked). */
    val explicit: Boolean = false,
    /** Language of the show's audio ("en", "es", …). Null when unknown. */
    val language: String? = null,
)
