package unnamed

import kotlinx.coroutines.CoroutineScope as g56

// Runs the block and returns its result; the value handed to the lambda is not used.
fun <R> blockRunnerCoroutine(block: suspend () -> R): suspend (g56) -> R = { block() }
