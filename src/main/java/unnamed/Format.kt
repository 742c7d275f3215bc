/*
 * Bundles one format's itag, URL, MIME type, nullable byte size, abr and extension.
 */
package unnamed

data class Format(
    val itag: String,
    val url: String,
    val mimeType: String,
    val sizeBytes: Long?,
    val abr: Double,
    val ext: String,
)
