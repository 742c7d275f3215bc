package com.garmetix.plugin.api

/**
 * Progress + cancellation sink passed to [LinkImporter.import_].
 */
interface ImportProgress {
    fun item(index: Int, total: Int, label: String, fraction: Float)
    /**
     * Cancellation is read, not signalled: an importer sees it only when it checks this flag.
     */
    val cancelled: Boolean
}
