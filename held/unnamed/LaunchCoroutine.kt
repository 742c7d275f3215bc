package unnamed

/**
 * Runs [onClick] directly when [lazy] is false; otherwise runs it through [scope], holding the
 * [logger]'s gate while the scope is busy. [kind] selects the [Invocation] variant.
 */
suspend fun launchCoroutine(
    lazy: Boolean,
    awaitResult: Boolean,
    logger: AppDatabase,
    onClick: (Any?) -> Any?,
    scope: BlockScope,
    kind: Byte,
): Any? {
    if (!lazy) {
        return onClick((scope as DirectBlockScope).receiver())
    }
    val input = if (awaitResult) BlockInput.DEFERRED else BlockInput.IMMEDIATE
    // The gate is taken only when not awaiting a result and the scope is busy.
    if (!awaitResult && !scope.awaitIdle()) {
        logger.gate().acquire()
    }
    val result = scope.run(input, Invocation(kind, null, onClick))
    // With awaitResult the gate was never taken, so this early return skips the release.
    if (awaitResult) {
        return result
    }
    // Release depends on a fresh awaitIdle check, not on the earlier result.
    if (!scope.awaitIdle()) {
        logger.gate().release()
    }
    return result
}
