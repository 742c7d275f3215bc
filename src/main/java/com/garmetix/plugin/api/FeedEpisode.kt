package com.garmetix.plugin.api

/**
 * A single episode from a podcast feed.
 */
data class FeedEpisode(
    val guid: String,
    val title: String,
    val audioUrl: String,
    val mimeType: String?,
    val sizeBytes: Long?,
    val durationSec: Int?,
    val publishedAtMs: Long?,
    val artworkUrl: String?,
    val description: String,
    val explicit: Boolean,
)
