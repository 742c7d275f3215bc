/*
 * Runs one of two repository jobs by mode: 0 calls refresh, and any other value calls
 * process(true).
 */
package unnamed

class SuspendWorkerAction(private val mode: Byte, private val worker: ContentRepository) {
  suspend fun invokeSuspend() {
    when (mode.toInt()) {
      0 -> {
        worker.refresh()
      }
      else -> {
        worker.process(true)
      }
    }
  }
}
