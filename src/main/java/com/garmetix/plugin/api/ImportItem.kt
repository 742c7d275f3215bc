package com.garmetix.plugin.api

/**
 * One importable track within an [ImportPreview].
 */
data class ImportItem(
    val id: String,
    val title: String,
    val artist: String,
    val album: String? = null,
    val durationMs: Long? = null,
)
