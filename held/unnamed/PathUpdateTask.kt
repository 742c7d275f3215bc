/*
 * Helpers that send a relay session a better-path notice, or close it ten seconds later.
 */
package unnamed

import kotlinx.coroutines.delay

internal suspend fun sendBetterPathNotice(holder: ContextHolder2) {
    (holder as RelaySession).send("found a better path")
}

internal suspend fun notifyMovedAfterDelay(holder: ContextHolder2) {
    delay(10_000L)
    (holder as? RelaySession)?.close("moved")
}
