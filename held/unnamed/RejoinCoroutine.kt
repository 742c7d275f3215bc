package unnamed

// Suspending half: write the playback snapshot through the playlist source.
private suspend fun PlaylistPlayer.RejoinCoroutine(
    tracks: List<Track>,
    index: Int,
    posMs: Long,
    shuffle: Boolean,
    repeat: Boolean,
    order: List<Int>,
) {
    // All six values are passed through unchanged, with no checks here.
    playlistSource.savePlaybackState(tracks, index, posMs, shuffle, repeat, order)
}
