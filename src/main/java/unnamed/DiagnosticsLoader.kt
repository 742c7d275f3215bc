/*
 * Returns either the calling thread's Choreographer (mode 0) or a text tail of the debug log. The
 * tail is built from the rotated ".1" file followed by the current file, or is an empty string
 * when there is no log file.
 */
package unnamed

import android.view.Choreographer
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DiagnosticsLoader(private val mode: Byte = 0) : suspend (CoroutineScope) -> Any {

    override suspend fun invoke(scope: CoroutineScope): Any =
        when (mode) {
            0.toByte() -> Choreographer.getInstance()

            else -> {
                val rotated = DebugLog.logFile
                if (rotated == null) {
                    ""
                } else {
                    // Lines of the previous log file followed by the current one; none if reading fails
                    runCatching {
                        // Only the last 600 lines survive, so 500 old lines plus 200 current lines
                        // keep the final 100 old lines and all 200 current ones.
                        val prev = File(rotated.parentFile, rotated.name + ".1")
                        (if (prev.exists()) prev.readLines() else emptyList()) +
                            (if (rotated.exists()) rotated.readLines() else emptyList())
                    }.getOrDefault(emptyList())
                        .takeLast(600)
                        .joinToString("\n")
                }
            }
        }
}
