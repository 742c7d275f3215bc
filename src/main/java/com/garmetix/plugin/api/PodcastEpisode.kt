package com.garmetix.plugin.api

/** One episode: [audioUrl] is the download. */
data class PodcastEpisode(
    val id: String,
    val showId: String,
    val showTitle: String,
    val title: String,
    val audioUrl: String,
    val artworkUrl: String? = null,
    val durationSec: Int? = null,
    val publishedAtMs: Long? = null,
    val description: String = "",
    val mimeType: String? = null,
    val sizeBytes: Long? = null,
    val explicit: Boolean = false,
    val hasTranscript: Boolean = false,
)
