package com.garmetix.plugin.api

/** One browse genre — [id] is what [PodcastDirectory.browse] filters by. */
data class PodcastCategory(
    val id: String,
    val title: String,
    val count: Long = 0,
)
