/*
 * Calls the owner's load with a null argument and zero.
 */
package unnamed

class ResultBoxingContinuation(val owner: PodcastRepository) {

    suspend fun run() = owner.load(null, 0)
}
