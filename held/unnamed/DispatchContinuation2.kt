/*
 * Resumes a suspended splitTrack call on the owner, keeping its saved arguments and state.
 */
package unnamed

class DispatchContinuation2(
    private val owner: StemSplitManager,
) {
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null
    var offset: Long = 0L
    var result: Any? = null
    var state: Int = 0

    suspend fun invokeSuspend(value: Any?): Any? {
        result = value
        // The sign bit marks a resume; the lower bits stay.
        state = state or Int.MIN_VALUE
        return owner.splitTrack(null, null, null)
    }
}
