package unnamed

import android.content.Context
import java.io.File

/** Cover art of library tracks, one JPEG per content hash under filesDir/artwork. */
class ArtStore(private val context: Context) {
    fun file(contentHash: String) = File(File(context.filesDir, "artwork"), "$contentHash.jpg")

    fun save(contentHash: String, jpeg: ByteArray) {
        val target = file(contentHash)
        target.parentFile!!.mkdirs()
        val part = File(target.path + ".part")
        part.writeBytes(jpeg)
        if (!part.renameTo(target)) { target.delete(); part.renameTo(target) }
    }
}
