/*
 * Writes a playback snapshot into preferences as a DataStore edit block. The queue ids are joined
 * by commas and the podcast queue by newlines, followed by the index, position, play-when-ready
 * flag, auto-DJ flag and timestamp.
 */
package unnamed

import androidx.datastore.preferences.core.MutablePreferences as ValueCollector

public class WriteParamsLambda(
    private val tags: List<Any>?,
    private val description: List<Any>?,
    private val level: Int,
    private val durationMillis: Long,
    private val enabled: Boolean,
    private val active: Boolean,
    private val timestamp: Long,
) : suspend (ValueCollector) -> Unit {
    override suspend fun invoke(collector: ValueCollector) {
        // A null list leaves its stored value untouched, while the scalar keys are written on
        // every call.
        if (tags != null) {
            collector.set(
                PlaybackStateRepository.queueIdsKey,
                tags.joinToString(separator = ",")
            )
        }
        if (description != null) {
            collector.set(
                PlaybackStateRepository.podcastQueueKey,
                description.joinToString(separator = "\n")
            )
        }
        collector.set(PlaybackStateRepository.currentIndexKey, level)
        // A negative position such as -500 is stored as 0.
        collector.set(PlaybackStateRepository.positionMsKey, durationMillis.coerceAtLeast(0L))
        collector.set(PlaybackStateRepository.playWhenReadyKey, enabled)
        collector.set(PlaybackStateRepository.autoDjKey, active)
        collector.set(PlaybackStateRepository.atEpochMsKey, timestamp)
    }
}
