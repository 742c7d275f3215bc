/*
 * Suspend action that emits false to the given collector and returns the result.
 */
package unnamed

class StateMachineContinuation3(
    private val outer: BooleanFlowCollector,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = outer.emit(false)
}
