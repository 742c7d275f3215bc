package com.garmetix.plugin.api

/**
 * Highlight ranges index into snippet and are inclusive, so 0..4 covers five characters.
 */
data class TranscriptMatch(
    val episode: PodcastEpisode,
    val snippet: String,
    /** Ranges of [snippet] to highlight. */
    val highlights: List<IntRange> = emptyList(),
)
