package unnamed

/** Tells passing yt-dlp failures (network, throttling, server errors) from lasting ones. */
object ErrorClassifier {
    private val transient = Regex("timed? ?out|temporar|connection|network|unreachable|HTTP Error (429|5\\d\\d)|try again", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun isTransient(message: String?): Boolean = message != null && transient.containsMatchIn(message)
}
