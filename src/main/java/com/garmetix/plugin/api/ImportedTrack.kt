package com.garmetix.plugin.api

/** The host library's handle for a track committed via [LibraryImport.add] or [LibraryImport.existing]. */
class ImportedTrack(
    /** The track's ID in the host library. */
    val libraryId: Long,
    /** A stable key for the track. */
    val key: String,
)
