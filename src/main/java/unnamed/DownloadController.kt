package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * The plugin host as PodcastRepository sees it (PluginManager: loadAll, guardedCall, and its
 * catalog state mapped to whether an enabled plugin has the "podcasts" capability).
 */
interface DownloadController {
    /** True while an enabled plugin offers the "podcasts" capability. */
    val status: Flow<Boolean>

    /** Every enabled plugin that implements [type], with its id, in install order. */
    suspend fun <T> service(type: Class<T>): List<Pair<String, T>>

    /** Runs [block] against plugin [id] within [timeoutMs]; a failure or timeout is a failed Result. */
    suspend fun <T> callPlugin(id: String, label: String, timeoutMs: Long, block: suspend () -> T): Result<T>
}
