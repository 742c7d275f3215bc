package unnamed

import android.content.Context
import java.io.File

/** Cover art kept as files under the cache folder "covers", one per content hash. */
class ArtStore(@JvmField val context: Context) {
    private val coversDir by lazy { File(context.cacheDir, "covers") }

    fun cacheDirectory(): File = coversDir.apply { mkdirs() }

    /** Where the cover of the track with [contentHash] is kept. */
    fun file(contentHash: String): File = File(cacheDirectory(), "$contentHash.jpg")

    /** Stores [jpeg] as the cover of the track with [contentHash]. */
    fun save(contentHash: String, jpeg: ByteArray): Boolean = writeFile(file(contentHash), jpeg)

    /** Writes through a temporary file, so a reader never sees half a picture. */
    fun writeFile(target: File, bytes: ByteArray): Boolean = runCatching {
        val tmp = File(target.parentFile, target.name + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(target)) { target.delete(); check(tmp.renameTo(target)) }
    }.isSuccess
}
