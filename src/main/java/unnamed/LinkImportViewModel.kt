/*
 * Turns a pasted link into a background import. findImporter asks each installed LinkImporter
 * plugin, under a short timeout, whether it handles the URL, and readLinkPreview then fetches and
 * checks that importer's preview. startImport hands the chosen plugin, URL, selection and title to
 * a WorkManager job that needs a network connection, and launches a coroutine that follows that
 * job through awaitImport. progressState, importId and importJob carry the one current import
 * between these calls.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.garmetix.core.importer.LinkImportWorker
import com.garmetix.plugin.api.ImportPreview
import com.garmetix.plugin.api.LinkImporter
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LinkImportViewModel(
    private val context: Context,
    private val pluginRegistry: PluginManager
) {
    /**
     * Null means no import is being shown; startImport seeds it and clearProgress empties it.
     */
    val progressState = MutableStateFlow<ImportProgress2?>(null)
    val progressFlow: StateFlow<ImportProgress2?> = progressState.asStateFlow()

    /**
     * SupervisorJob keeps one failed watcher coroutine from cancelling the scope, and
     * Main.immediate runs launches at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var importJob: Job? = null
    /**
     * Volatile, so a request id written here is seen by reads on other threads.
     */
    @Volatile private var importId: UUID? = null

    /** How the last import ended, posted by LinkImportWorker. */
    val state = MutableStateFlow<ImportState?>(null)

    fun clearProgress() { progressState.value = null }

    /** Asks every installed importer in turn whether it recognises [url]; the first one that does wins. */
    suspend fun findImporter(url: String): ResolvedLink? {
        // The iteration order of the registry decides which importer wins when several accept the
        // same URL.
        for ((name, importer) in pluginRegistry.instancesOf(LinkImporter::class.java)) {
            val recognised = pluginRegistry.callGuard.withTimeout(name, "Recognising a link", 1_000L) {
                importer.canHandle(url)
            }
            // Anything but true, including a null from the guarded call, moves on to the next
            // importer.
            if (recognised == true) {
                // Falls back to the plugin name when no manifest entry has a matching id.
                val label = pluginRegistry.state.value.entries.firstOrNull { it.manifest.id == name }?.manifest?.label ?: name
                return ResolvedLink(name, label)
            }
        }
        return null
    }

    /**
     * Each failure carries a message meant for the user, from no matching importer, through an
     * importer that is not loaded or a preview that could not be read, to an empty preview.
     */
    suspend fun readLinkPreview(url: String): Result<Pair<ResolvedLink, ImportPreview>> {
        val link = findImporter(url) ?: return Result.failure(
            IllegalArgumentException("No installed package can import this link. Find one in Packages."))
        val importer = pluginRegistry.get(link.name, LinkImporter::class.java)
            ?: return Result.failure(IllegalStateException("${link.label} is not available"))
        val preview = pluginRegistry.callGuard.withTimeout(link.name, "Reading the link", 45_000L) {
            importer.preview(url)
        } ?: return Result.failure(IllegalStateException("${link.label} could not read that link. Check your connection and try again."))
        if (preview.items.isEmpty()) return Result.failure(IllegalStateException("There is nothing to import at that link."))
        return Result.success(link to preview)
    }

    fun startImport(link: ResolvedLink, url: String?, selected: Set<String>, title: String) {
        // The total is the number of selected items, so an empty selection starts at 0 of 0.
        progressState.value = ImportProgress2(title, "Starting…", 0, selected.size, 0f)
        val input = workDataOf(
            "plugin" to link.name,
            "url" to url,
            "selected" to selected.toTypedArray(),
            "title" to title
        )
        val request = OneTimeWorkRequestBuilder<LinkImportWorker>()
            .setInputData(input)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        importId = request.id
        val workManager = WorkManager.getInstance(context)
        // Under the shared unique name, APPEND_OR_REPLACE chains this request after unfinished
        // work, or replaces a chain that failed or was cancelled.
        workManager.enqueueUniqueWork("dyla-link-import", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        val id = request.id
        // Only the newest request is followed, and any earlier watcher coroutine is cancelled
        // before the new one starts.
        importJob?.cancel()
        importJob = scope.launch {
            workManager.awaitImport(id, this@LinkImportViewModel)
        }
    }
}
