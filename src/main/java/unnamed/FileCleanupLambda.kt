/*
 * Deletes each file directly inside the sink's directory, ignoring failures; a null listing does
 * nothing.
 */
package unnamed

internal class FileCleanupLambda(private val owner: PlaybackCoordinator) {
    suspend fun deleteCachedFiles() {
        val sink = owner.sink
        val context = sink.dir
        val listFiles = context.listFiles()
        if (listFiles != null) {
            for (file in listFiles) {
                file.delete()
            }
        }
        return
    }
}
