package unnamed

import java.io.File

internal class RangeDownloader(
    private val source: FormatInfo,
    private val byteCount: Long,
    private val target: File
) {
    suspend fun download(): Boolean {
        // Any exception, including a network failure, gives false.
        return runCatching {
            val builder = j15()
            builder.e(source.url)
            // Range ends are inclusive, so a byteCount of 1000 asks for bytes=0-999.
            builder.c("Range", "bytes=0-${byteCount - 1}")
            val request = k15(builder)

            zx4(
                MatchCache.httpClient,
                request
            ).e().use { response ->
                if (response.o != 206 && response.o != 200) return@use false

                target.outputStream().use { output ->
                    response.r.p().use { input ->
                        val buffer = ByteArray(64 * 1024)
                        var written = 0L
                        while (written < byteCount) {
                            val read = input.read(buffer)
                            // A stream that ends early still returns true, leaving a shorter file.
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            written += read
                        }
                    }
                }
                true
            }
        }.getOrDefault(false)
    }
}
