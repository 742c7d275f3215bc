package unnamed

import android.content.Context
import androidx.hilt.work.WorkerAssistedFactory
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.garmetix.analysis.LibraryAnalysisWorker
import com.garmetix.core.backup.BackupWorker
import com.garmetix.core.co.work.CoKnockWorker
import com.garmetix.core.importer.LinkImportWorker
import com.garmetix.core.pluginhost.PluginRefreshWorker
import com.garmetix.core.podcasts.PodcastDownloadWorker
import com.garmetix.core.update.UpdateWorker
import com.garmetix.enrichment.work.LyricsEnrichmentWorker
import com.garmetix.enrichment.work.MetadataEnrichmentWorker
import com.garmetix.playback.models.ModelDownloadWorker

/**
 * The assisted factory of one worker (ServiceFactory indices 7 to 45): kind picks the worker, and
 * its dependencies come from the component's providers each time a worker is made.
 */
class AssistedProvider(private val factory: ServiceFactory, private val kind: Int) : WorkerAssistedFactory<ListenableWorker> {
    override fun create(context: Context, params: WorkerParameters): ListenableWorker {
        val component = factory.component
        return when (kind) {
            0 -> UpdateWorker(context, params, component.updatesProvider.get())
            1 -> CoKnockWorker(context, params, component.localStoreProvider.get())
            2 -> LibraryAnalysisWorker(context, params, component.secondaryDao(), component.analysisRepositoryProvider.get())
            3 -> LinkImportWorker(context, params, component.pluginManagerProvider.get(), component.linkImporterProvider.get())
            4 -> LyricsEnrichmentWorker(context, params, component.enrichmentControllerProvider.get(), component.enrichmentSchedulerProvider.get())
            5 -> MetadataEnrichmentWorker(context, params, component.enrichmentControllerProvider.get(), component.enrichmentSchedulerProvider.get())
            6 -> ModelDownloadWorker(context, params, component.modelDownloaderProvider.get())
            7 -> PluginRefreshWorker(context, params, component.pluginManagerProvider.get())
            else -> PodcastDownloadWorker(context, params, component.feedSyncerProvider.get(), component.feedRepositoryProvider.get())
        }
    }
}

/** The backup worker's assisted factory (ServiceFactory index 0). */
class DelegatingFactory(private val factory: ServiceFactory) : WorkerAssistedFactory<ListenableWorker> {
    override fun create(context: Context, params: WorkerParameters): ListenableWorker =
        BackupWorker(context, params, factory.component.sourceAggregatorProvider.get())
}
