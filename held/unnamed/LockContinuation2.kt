/*
 * Suspends on the owner's enqueueLocked with null and returns its result.
 */
package unnamed

class LockContinuation2(private val owner: EnrichmentScheduler) {
    suspend fun run(): Any? = owner.enqueueLocked(null)
}
