/*
 * Returns a cached picture for a name, URI or URL, fetching it and writing it to the owner's cache
 * directory on a miss. A file counts as cached only if it is longer than 64 bytes. After an
 * unlocked check, a per-key mutex from the owner's shared map serialises fetches for the same key,
 * and the owner's load mutex serialises every fetch.
 */
package unnamed

import android.net.Uri
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ImageCacheLoader(
    private val name: String,
    private val owner: ArtStore,
    private val uriText: String?,
    private val urlText: String?
) {
    /** Load the picture, from cache if possible, otherwise from source. */
    suspend fun load(): ImageResult? {
        // A blank name falls back to the hash of the URI text, then to the hash of the URL text.
        // With none of the three, nothing is loaded.
        val key = when {
            name.isNotBlank() -> name
            uriText != null -> uriText.hashCode().toString()
            urlText != null -> urlText.hashCode().toString()
            else -> return null
        }
        val jpgFile = File(owner.cacheDirectory(), HashUtils.appendExtension(key, ".jpg"))
        val pngFile = File(owner.cacheDirectory(), HashUtils.appendExtension(key, ".png"))

        val existing = when {
            jpgFile.exists() && jpgFile.length() > 64L -> jpgFile
            pngFile.exists() && pngFile.length() > 64L -> pngFile
            else -> null
        }
        if (existing != null) return owner.loadFile(existing)

        // The map lock is held only to get or create this key's mutex, so different keys can fetch
        // in parallel.
        val lock = owner.cacheMutex.withLock {
            owner.cache.getOrPut(key) { Mutex() }
        }
        lock.withLock {
            // This is checked again under the key lock because another caller may have written the
            // file while this one waited.
            val again = listOf(jpgFile, pngFile).firstOrNull {
                it.exists() && it.length() > 64L
            }
            if (again != null) return owner.loadFile(again)

            val fetched = owner.loadMutex.withLock {
                uriText?.let { owner.fetchUri(Uri.parse(it)) }
                    ?: urlText?.let { owner.fetchUrl(it) }
            }
            if (fetched != null) {
                val isPng = fetched.mimeType.contains("png")
                // Any MIME type containing "png" is stored as a .png file and everything else goes
                // to the .jpg file. A failed write falls through to null.
                val target = if (isPng) File(owner.cacheDirectory(), "$key.png") else jpgFile
                if (owner.writeFile(target, fetched.bytes)) {
                    return owner.loadFile(target)
                }
            }
        }
        return null
    }
}
