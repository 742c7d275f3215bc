package unnamed

import android.content.Context
import android.os.Looper
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.robolectric.Shadows.shadowOf

/** The enrichment Controller as the DI table builds it, on the test's database. */
internal fun enrichmentController(context: Context, db: DylaDatabase): Controller {
    val settings = EnrichmentSettings(context)
    val gate = NetworkPolicyGate(context, settings)
    val loader = ItemLoader(context, gate)
    val art = ArtStore(context)
    return Controller(settings, gate, db.playlistDao(), db.trackDao(), AudioAnalyzer(context), ConnectivityProbe(),
        ItemCache(loader), ArtworkLookup(loader), ArtistLookup(loader), ItemStore(loader), art,
        EpisodeEnricher(settings, TagWriter(context), MediaStorePublisher(context), db.playlistDao(), db.trackDao(), art, TickEmitter()), TickEmitter())
}

/** The unplugged player as the DI table builds it (RadioBreakPlayer), for the player tests. */
internal fun unpluggedPlayer(context: Context, engine: NativeAudioEngine, db: DylaDatabase, scope: CoroutineScope): UnpluggedPlayer {
    val importer = TrackImporter(context, db.trackDao(), TagWriter(context), AudioAnalyzer(context), enrichmentController(context, db))
    val youtube = YtDlpDownloader(context)
    return UnpluggedPlayer(context, engine, ModelDownloader2(context), AudioDownloader(context, YouTubeResolver(youtube), youtube, importer, db.trackDao(), scope),
        importer, db.trackDao(), scope, Dispatchers.IO)
}

/** Runs the main looper until [done] holds, for at most about five seconds. */
internal fun runMainUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
