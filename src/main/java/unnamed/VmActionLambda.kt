/*
 * The field value 0 applies a lyrics update for the entity, and any other value merges the track
 * into the repository. The four-argument constructor ignores its continuation argument.
 */
package unnamed

/** Runs one of two repository updates for [audioFetcher], chosen by [field]. */
internal class VmActionLambda(
    private val field: Int,
    private val repository: TrackRepository,
    private val audioFetcher: TrackEnrichmentEntity
) : suspend () -> Unit {
    constructor(repository: TrackRepository, entity: TrackEnrichmentEntity, continuation: Any?, field: Int) : this(field, repository, entity)

    override suspend fun invoke() {
        when (field) {
            0 -> repository.applyLyricsUpdate(audioFetcher)
            else -> {
                repository.mergeTrack(audioFetcher)
            }
        }
    }
}
