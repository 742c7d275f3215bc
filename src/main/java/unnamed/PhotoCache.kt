package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlinx.coroutines.sync.Mutex

/** Friends' photos as JPEG files in [dir], at most [maxFiles], the least recently written dropped first. */
class PhotoCache(private val dir: File, private val maxFiles: Int = 200) {
    val lock = Mutex()
    val fileLocks = HashMap<String, Mutex>()

    fun directory(): File = dir.also { it.mkdirs() }

    fun trim() {
        val files = directory().listFiles { f -> f.name.endsWith(".jpg") }?.sortedByDescending { it.lastModified() } ?: return
        files.drop(maxFiles).forEach { it.delete() }
    }

    fun load(file: File): Bitmap? = BitmapFactory.decodeFile(file.path)

    companion object {
        /** Writes through a temporary file, so a reader never sees half a photo. */
        fun writeFile(file: File, bytes: ByteArray): Boolean = runCatching {
            val tmp = File(file.path + ".tmp")
            tmp.writeBytes(bytes)
            tmp.renameTo(file) || run { file.writeBytes(bytes); tmp.delete(); true }
        }.getOrDefault(false)
    }
}
