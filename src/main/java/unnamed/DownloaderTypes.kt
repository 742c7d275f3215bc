package unnamed

import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/** What an EpisodeDownloader tells the entry that owns it. */
interface ProgressListener {
    fun onLengthKnown(total: Long)
    fun onRangeCached(start: Long, end: Long)
    fun onComplete()
    fun onError(message: String)
}

/**
 * How far EpisodeDownloader reads ahead of a playing response: it stops [aheadBytes] past the
 * response's start (null: no limit) and resumes when the next gap is nearer than [resumeBelowBytes].
 */
class EngineParams(val aheadBytes: Long?, val resumeBelowBytes: Long)

/** A reader of the cached file (the player's stream): where it reads now and where it started. */
interface Mp3Extractor {
    fun currentPosition(): Long
    fun startPosition(): Long
}

/** A failure of the stream that retrying the same address will not mend. */
class StreamException(message: String) : IOException(message)

/** One GET of [url] from byte [offset] on, with the downloader's client. */
class RequestTask(val url: String, val offset: Long, val downloader: EpisodeDownloader) {
    operator fun invoke(): Response {
        val request = Request.Builder().url(url)
        if (offset > 0) request.header("Range", "bytes=$offset-")
        return downloader.client.newCall(request.build()).execute()
    }
}
