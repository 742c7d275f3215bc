/*
 * Turns loading and error flags plus data into transcript text: mode 0 passes both parts to
 * transcriptError, other modes pick a status message.
 */
package unnamed

class TranscriptStateLambda(
    private val mode: Byte = 0,
) : suspend (Boolean, Boolean, Any?) -> Any? {

    override suspend fun invoke(isLoading: Boolean, hasError: Boolean, data: Any?): Any? = when (mode) {
        0.toByte() -> {
            val parts = data as TranscriptParts
            transcriptError(isLoading, hasError, parts.first, parts.second)
        }
        else -> {
            val transcript = data as String?
            when {
                isLoading -> "Loading transcript…"
                hasError -> "Couldn't load the transcript. Open it again to retry."
                transcript == null || transcript.isBlank() -> "No transcript for this episode"
                else -> ""
            }
        }
    }
}
