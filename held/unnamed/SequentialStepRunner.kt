/*
 * Walks the steps in order, sending Play steps to runStepOne and Stop steps to runStepTwo, one
 * call at a time.
 */
package unnamed

class SequentialStepRunner(
    private val steps: Array<StepKind>,
    private val handler: StepHandler,
    private val session: CoroutineScopeHolder
) {
    suspend fun run() {
        var idx = 0
        for (step in steps) {
            when (step) {
                StepKind.Play -> handler.runStepOne(session, idx)
                StepKind.Stop -> handler.runStepTwo(session, idx)
                // The first step kind needs no work.
                else -> {}
            }
            // Counts every step, including skipped ones, so handlers receive the step's index in
            // the array.
            idx++
        }
    }
}
