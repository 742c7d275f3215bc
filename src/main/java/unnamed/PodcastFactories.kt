/*
 * Provides objects that services are built from: an OkHttpClient, caches for feeds and audio under
 * the app cache directory, service entries, a store object and a DAO taken from the database. Each
 * service entry pairs a plugin interface class with a key and an implementation.
 * providePodcastFeedCache and provideAudioDownloader take a client such as the one
 * createDefaultConfig builds, and providePodcastFeedsService takes a FeedFetcher like the one
 * providePodcastFeedCache returns.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import com.garmetix.core.database.DylaDatabase
import com.garmetix.plugin.api.LibraryImport
import com.garmetix.plugin.api.MediaDownloads
import com.garmetix.plugin.api.PodcastFeeds
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl as DefaultStore
import dagger.internal.Preconditions
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.ConnectionPool as eb3
import okhttp3.OkHttpClient as f44
import okhttp3.OkHttpClient.Builder as e44

abstract class PodcastFactories : ProviderModule {

    companion object {

        fun providePodcastFeedCache(
            context: Context,
            httpClient: f44
        ): FeedFetcher {
            return FeedFetcher(File(context.cacheDir, "podcast-feeds"), httpClient)
        }

        /**
         * This entry and the media downloads entry share the key link-import and differ only in
         * their interface class and implementation.
         */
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
            // Keeps at most 4 idle connections, each evicted after 2 minutes unused. Connects give
            // up after 15 seconds and reads after 30.
            builder.connectionPool(eb3(4, 2L, TimeUnit.MINUTES))
            builder.connectTimeout(15L, TimeUnit.SECONDS)
            builder.readTimeout(30L, TimeUnit.SECONDS)
            builder.retryOnConnectionFailure(true)
            val interceptor = HttpInterceptor.DEFAULT
            // Added as an application interceptor, so it sees each call once, outside OkHttp's own
            // retries and redirects.
            builder.interceptors().add(interceptor)
            return builder.build()
        }

        fun createDefaultStore(): DefaultStore {
            return DefaultStore()
        }

        fun provideAudioDownloader(
            context: Context,
            httpClient: f44
        ): SharedResourceCache {
            val cacheDir = File(context.cacheDir, "podcast-audio")
            // 768 * 1024 * 1024 bytes = 805,306,368, that is 768 MiB. The product is a Long
            // because 768L starts it, so it cannot overflow Int.
            val diskCache = AudioFileCache(cacheDir, 768L * 1024 * 1024)
            // SupervisorJob keeps one failed child from cancelling the scope's other coroutines,
            // and the work runs on the IO dispatcher.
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
            // Throws NullPointerException when newsDao returns null, so callers never receive
            // null.
            Preconditions.checkNotNullFromProvides(loader)
            return loader
        }
    }
}
