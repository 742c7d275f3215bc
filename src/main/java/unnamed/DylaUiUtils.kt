package unnamed

import java.io.File

/** App-wide helpers (shared; members as their callers use them). */
object DylaUiUtils {
    /** A file's content hash: the lowercase hex SHA-256 of its bytes. */
    @JvmStatic
    fun computeFileHash(file: File): String = UpdateFiles.computeSha256(file)
}
