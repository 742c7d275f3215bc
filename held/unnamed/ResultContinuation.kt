/*
 * Suspends on the owner's downloadEpisode with two nulls and returns its result.
 */
package unnamed

class ResultContinuation(private val owner: PodcastDownloadManager) {
    suspend fun run(): Any? = owner.downloadEpisode(null, null)
}
