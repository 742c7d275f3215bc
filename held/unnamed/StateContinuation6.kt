package unnamed

class StateContinuation6(@JvmField val owner: TimeoutFetcher) {
    /**
     * Always passes null arguments and 0L to fetchWithTimeout.
     */
    suspend fun run(): Any? = this.owner.fetchWithTimeout(null, null, 0L, null)
}
