/*
 * Updates the target with the source, wrapped in SourceWrapper when mode is 0 and passed as is
 * otherwise.
 */
package unnamed

class ResumableAction(private val target: NodeValue, private val source: ScaleSpec, private val mode: Byte) {
    private suspend fun resume() = when (mode) {
        0.toByte() -> target.update(SourceWrapper(source))
        else -> target.update(source)
    }

    suspend fun run() {
        resume()
    }
}
