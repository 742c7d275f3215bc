/*
 * Immutable snapshot of a work run: counters, running and waiting flags, work id and outcome.
 */
package unnamed

internal data class Progress(
    val done: Int = 0,
    val total: Int = 0,
    val running: Boolean = false,
    val waiting: Boolean = false,
    val workId: String? = null,
    val outcome: Outcome? = null,
    val waitingForCharging: Boolean = false,
    val analysed: Int = 0,
    val skipped: Int = 0,
    val failed: Int = 0,
)
