package unnamed

import java.io.File
import okhttp3.OkHttpClient as HttpClient
import unnamed.PluginPaths as PlayerController

class CacheCleaner(
    val root: PlayerController,
    val index: HttpClient,
    val metadata: PluginPackageLoader,
) {
    fun deleteOthers(keep: Int?, parent: String) {
        // A null installedDir makes parent resolve as a path on its own.
        val parentDir = File(root.installedDir as File?, parent)
        // A missing or unreadable directory lists as empty.
        for (child in parentDir.listFiles().orEmpty())
            // Keep is compared as its decimal text, so a null keep removes every child.
            if (child.name != keep?.toString()) {
                // Make every entry writable so the recursive delete can remove it.
                child.walkBottomUp().forEach { it.setWritable(true) }
                child.deleteRecursively()
            }
        // Remove the parent directory once it is empty.
        if (parentDir.list()?.size == 0) parentDir.delete()
    }
}
