package unnamed

import android.content.Context
import android.net.ConnectivityManager
import com.garmetix.core.database.DylaDatabase
import com.garmetix.plugin.api.LibraryImport
import com.garmetix.plugin.api.MediaDownloads
import com.garmetix.plugin.api.PodcastFeeds
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl as DefaultStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class PodcastFactories : ProviderModule {

    companion object {

        /**
         * Feeds are kept under cacheDir/podcast-feeds, which Android may clear when storage runs
         * low, so this cache has to cope with files disappearing.
         */
        fun providePodcastFeedCache(
            context: Context,
            httpClient: f44
        ): FeedFetcher {
            return FeedFetcher(File(context.cacheDir, "podcast-feeds"), httpClient)
        }

        fun provideLibraryImportService(
            context: Context,
            libraryImport: TrackImporter,
            chapterParser: ShowRegistry
        ): ServiceEntry =
            ServiceEntry(
                LibraryImport::class.java,
                "link-import",
                LibraryImportImpl(context, libraryImport, chapterParser, 7)
            )

        /**
         * This uses the same "link-import" key as the library import service above; the two
         * entries differ only by interface class.
         */
        fun provideMediaDownloadsService(
            context: Context,
            ytDlpDownloader: YtDlpDownloader
        ): ServiceEntry {
            return ServiceEntry(
                MediaDownloads::class.java,
                "link-import",
                MediaDownloadsImpl(context, ytDlpDownloader, 26)
            )
        }

        fun providePodcastFeedsService(feedFetcher: FeedFetcher): ServiceEntry {
            return ServiceEntry(
                PodcastFeeds::class.java,
                "podcasts",
                PodcastFeedsImpl(10, feedFetcher)
            )
        }

        fun createDefaultConfig(): f44 {
            val builder = e44()
            builder.b = eb3(4, 2L)
            builder.b(15L)
            builder.c(30L)
            builder.j = true
            val interceptor = ClientInterceptor(4)
            builder.c.add(interceptor)
            return f44(builder)
        }

        fun createDefaultStore(): DefaultStore {
            return DefaultStore()
        }

        fun provideAudioDownloader(
            context: Context,
            httpClient: f44
        ): SharedResourceCache {
            val cacheDir = File(context.cacheDir, "podcast-audio")
            // The disk budget is 768 × 1024 × 1024 = 805,306,368 bytes (768 MiB).
            val diskCache = AudioFileCache(cacheDir, 768L * 1024 * 1024)
            // SupervisorJob keeps one failed child from cancelling the other jobs in this scope.
            // Dispatchers.IO suits blocking disk and network work.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

            return SharedResourceCache(
                diskCache = diskCache,
                httpClient = httpClient,
                scope = scope,
                isUnmetered = UnmeteredNetworkCheck(connectivityManager, 1)
            )
        }

        fun provideDao(database: DylaDatabase): KeyedLoader {
            val loader = database.newsDao()
            ih2.o(loader)
            return loader
        }
    }
}
