package com.garmetix.plugin.api

/** Commits downloaded tracks into the host library. */
interface LibraryImport : HostService {
    /** Commit the downloaded audio + its metadata into the library. */
    suspend fun add(audio: DownloadedAudio, metadata: TrackMetadata): ImportedTrack
    /** If this track is already in the library, return it. */
    suspend fun existing(metadata: TrackMetadata): ImportedTrack?
    /** File imported tracks under a named playlist collection. */
    suspend fun fileUnderPlaylist(collectionId: String, name: String, artworkUrl: String?, tracks: List<ImportedTrack>)
}
