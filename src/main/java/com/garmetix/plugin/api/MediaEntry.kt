package com.garmetix.plugin.api

/** One downloadable item from a folder/channel/playlist enumeration. */
data class MediaEntry(
    val url: String,
    val title: String,
    val uploader: String?,
    val durationMs: Long?,
)
