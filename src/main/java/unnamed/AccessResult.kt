package unnamed

/** Whether network work may run now: allowed, switched off, offline, or on a metered link while Wi-Fi only. */
enum class AccessResult { ALLOWED, DISABLED, OFFLINE, METERED }

class AccessDeniedException(val result: AccessResult) : Exception("network access denied: $result")

/** Work run while access stays allowed. */
typealias Responder = suspend () -> Any?

/** Run when the guarded work is cancelled. */
typealias CancelCallback = () -> Unit
