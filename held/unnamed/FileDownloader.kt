package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads a bounded prefix of a resolved format.
 */
public class FileDownloader() {
  /**
   * Resolves [youtubeUrl] and downloads into [out] a byte budget of the format's byte rate (24000 bytes per second when its size
   * or duration is unknown) times [quality], plus a 128 KiB margin, capped at the format's size. Returns false when resolving
   * fails or yields nothing.
   */
  public suspend fun downloadFile(
    resolver: YouTubeResolver4,
    youtubeUrl: String,
    out: File,
    quality: Int,
  ): Boolean {
    // Any throwable from resolving turns into a false result.
    val format: FormatInfo? = try {
      resolver.resolveFormat(youtubeUrl)
    } catch (e: Throwable) {
      null
    }
    val target: FormatInfo = format ?: return false
    val durationMs: Long = target.durationMs

    val bytesPerSec: Long = if (target.byteSize == null || durationMs <= 0L) 24_000L else
        target.byteSize * 1000L / durationMs
    // Example: 4800000 bytes over 200000 ms is 24000 bytes per second; quality 30 gives 720000
    // plus 131072, 851072 bytes.
    val budget: Long = bytesPerSec * quality + 128L * 1024L
    val limit: Long = if (target.byteSize == null) budget else minOf(budget, target.byteSize)
    return withContext(Dispatchers.IO) {
      RangeDownloader(target, limit, out).run()
    }
  }
}
