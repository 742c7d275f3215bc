package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The backup part of Co (ServiceFactory index 1, beside the library's): the files of the Co store
 * (friends, chats, identity) under [LinkSessionManager.dir], without its debug log.
 */
class LocalStoreSource(private val store: LinkSessionManager) : BackupPart {
    override val name = "co"

    override suspend fun write(dir: File) = withContext(Dispatchers.IO) {
        store.dir.walkTopDown().filter { it.isFile && it.name != "session.log" }.forEach {
            it.copyTo(File(dir, it.relativeTo(store.dir).path), overwrite = true)
        }
        Unit
    }

    override suspend fun restore(dir: File): String? = withContext(Dispatchers.IO) {
        val files = dir.walkTopDown().filter { it.isFile }.toList()
        files.forEach { it.copyTo(File(store.dir, it.relativeTo(dir).path), overwrite = true) }
        if (files.isEmpty()) null else "Co"
    }
}
