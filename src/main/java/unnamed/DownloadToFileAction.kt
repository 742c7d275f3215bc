package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Request as DownloadRequest

/** one HTTP attempt, streaming the body to `out`; returns true if the url died */
class DownloadToFileAction(
    private val client: AudioDownloader,
    private val request: DownloadRequest,
    private val total: Ref.LongRef,
    private val startByte: Long,
    private val out: File,
) : () -> Boolean {
    override operator fun invoke(): Boolean {
        client.client.newCall(request).execute().use { response ->
            val body = response.body!!
            val code = response.code
            when {
                // returns before writing, so the file on disk is left as it was.
                code == 403 || code == 410 -> return true   // url died

                // a 416 counts as complete only while the total is still unknown; otherwise it
                // throws below.
                code == 416 && total.element < 0 -> {
                    total.element = startByte    // range past eof - treat as complete
                    return false
                }
                !response.isSuccessful -> throw IOException("YouTube answered $code")
            }
            if (code == 200 && startByte > 0) out.delete()     // server ignored the resume - restart
            // learn the real total, from a 206's content-range or a plain 200's length
            response.header("Content-Range")?.substringAfterLast('/')?.toLongOrNull()?.let { total.element = it }
            // a 200's own length overrides any total taken from Content-Range.
            if (code == 200) body.contentLength().takeIf { it > 0 }?.let { total.element = it }
            // appends only on 206, so a 200 rewrites the file from the start.
            FileOutputStream(out, code == 206).use { sink -> body.byteStream().copyTo(sink, 64 * 1024) }
            return false
        }
    }
}
