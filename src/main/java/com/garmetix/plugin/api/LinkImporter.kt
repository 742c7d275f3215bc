package com.garmetix.plugin.api

/**
 * Imports tracks from links. The import contract is two-phase: [preview] resolves the link into a
 * list of what can be brought in, then [import_] runs only the chosen subset.
 */
interface LinkImporter {
    /** Whether [url] is a link this importer can bring in. */
    fun canHandle(url: String): Boolean

    /** Resolve [url] into its available items. */
    suspend fun preview(url: String): ImportPreview

    /** Import only the [selected] item ids, reporting through [progress]. */
    suspend fun import_(url: String, selected: Set<String>, progress: ImportProgress): ImportSummary
}
