package com.garmetix.plugin.api

/**
 * Enumerates & downloads public media for the host, e.g. to import
 * a folder/channel/playlist as a season picker.
 */
interface MediaDownloads : HostService {
    /** Enumerate a folder/channel/playlist/single URL into a listing of episodes. */
    @Throws(DownloadFailedException::class)
    suspend fun describe(url: String): MediaListing
    /**
     * Download & prepare the single entry at [query]; returns a resolved audio + metadata.
     * [onProgress] receives a 0..1 fraction.
     */
    @Throws(DownloadFailedException::class)
    suspend fun download(query: String, onProgress: (Float) -> Unit = {}): DownloadedAudio
}
