package com.garmetix.plugin.api

/**
 * What [LinkImporter.preview] resolves a link to: what to call the import and the tracks it can
 * supply.
 */
data class ImportPreview(
    val title: String,
    val subtitle: String? = null,
    val artworkUrl: String? = null,
    /** Whether the items form a named collection (see [collectionId]). */
    val isCollection: Boolean,
    val collectionId: String? = null,
    val items: List<ImportItem>,
)
