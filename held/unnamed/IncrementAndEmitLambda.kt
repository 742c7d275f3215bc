/*
 * Takes the next version from the pipeline's shared counter and stores it in counter, fails if
 * scope is closed, then dispatches Block2 on the scope's context.
 */
package unnamed

import kotlin.jvm.internal.Ref

private suspend fun incrementAndEmit(
    scope: EmitScope,
    counter: Ref.IntRef,
    pipeline: Pipeline,
    key: Any?,
    removePreviousValueForKey: Boolean,
) {
    val runnerData = pipeline.runner
    val version = runnerData.counter.count.incrementAndGet()
    counter.element = version
    // The version is already used up when this check throws.
    if (scope.closed.get()) {
        error("This scope has already been closed.")
    }
    ActionDispatcher.dispatch(
        dispatcherContext = scope.context,
        block = Block2(scope, key, null)
    )
    if (removePreviousValueForKey) {
        // The result carries the key's hash, the new version and the key itself.
        pipeline.results.onResult(SuccessResult(key.hashCode(), counter.element, key))
    }
}
