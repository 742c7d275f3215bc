package com.garmetix.plugin.api

/** A folder/channel/playlist enumeration: the folder name + its downloadable entries. */
data class MediaListing(
    val title: String,
    val uploader: String?,
    val entries: List<MediaEntry>,
)
