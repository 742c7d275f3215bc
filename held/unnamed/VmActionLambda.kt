package unnamed

/** Runs one of two repository updates for [audioFetcher], chosen by [field]. */
internal class VmActionLambda(
    private val field: Int,
    private val repository: TrackRepository,
    private val audioFetcher: TrackEnrichmentEntity
) {
    suspend fun invoke() {
        when (field) {
            // Field 0 applies only the lyrics update; any other value merges the track.
            0 -> TrackRepository.applyLyricsUpdate(repository, audioFetcher)
            else -> {
                TrackRepository.mergeTrack(repository, audioFetcher)
            }
        }
    }
}
