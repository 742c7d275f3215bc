package com.garmetix.plugin.api

/**
 * Only title and artist are required; other fields stay null when unknown.
 */
data class TrackMetadata(
    val title: String,
    val artist: String,
    val album: String? = null,
    val trackNumber: Int? = null,
    /** Duration in milliseconds, if known. */
    val durationMs: Long? = null,
)
