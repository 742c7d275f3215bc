package unnamed

/**
 * Progress of a download: bytes so far, total length, an optional
 * failure message and whether it completed.
 */
data class DownloadProgress3(
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val failureMessage: String?,
    val complete: Boolean,
) {
    /**
     * Hashes every field that equals compares, in a different order than declared, so equal
     * objects still produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = bytesDownloaded.hashCode()
        result = result * 31 + totalBytes.hashCode()
        result = result * 31 + complete.hashCode()
        result = result * 31 + (failureMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Progress(bytes=$bytesDownloaded, length=$totalBytes, complete=$complete, failure=$failureMessage)"
}
