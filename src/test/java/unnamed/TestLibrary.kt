package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.app.DylaApplication
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.NativeStemSplitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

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

/** Runs the main looper until [done] holds, for at most about a minute (as [awaitMain]) on a loaded machine. */
internal fun runMainUntil(done: () -> Boolean) {
    repeat(6000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** The queue player as the playback service builds it, without the streaming adapters, on the test's database. */
internal fun playlistPlayer(context: Context, db: DylaDatabase, engine: NativeAudioEngine, scope: CoroutineScope): PlaylistPlayer {
    val host = OfflineRadioHost(context, engine, KokoroEngine(context), VoiceSynthesizer(context), null)
    val app = AppContext(db.analysisDao(), Dispatchers.IO)
    val planner = TransitionPlanner()
    val ratings = ConditionMapper(context, scope, Dispatchers.IO)
    val dj = PlaybackController(PlaybackEngine(engine), AudioSlotPlayer(engine), planner, TimingModel(planner), PlaybackConfig(), Dispatchers.Default)
    val stems = StemSplitManager(engine, NativeStemSplitter(), AudioSlotPlayer(engine), Dispatchers.IO)
    val noBreaks = object : BreakProvider {
        override suspend fun loadBreak(): BreakCard? = null
        override suspend fun finishBreak(key: String, heard: Boolean) {}
    }
    val autoDj = AudioPlayer(dj, app, SessionStore(ArtStore(context), scope), ratings, EventLog(ratings), host, stems,
        unpluggedPlayer(context, engine, db, scope), RadioBreakCoordinator(host, BreakProviders(noBreaks), scope), scope)
    return PlaylistPlayer(
        engine, stems, ControlStateStore(engine, ControlSettings(context), scope, Dispatchers.IO), AudioSlotPlayer(engine), autoDj,
        EngineEvents(), ArtStore(context), ListeningTracker(context), host, PlaybackStateRepository(context), db.trackDao(), null, null,
        { null }, { null },
    )
}

/** The application of the test that last waited: a new one means a new test. */
private var waitedIn: Context? = null

/**
 * Compose's main-thread dispatcher lives as long as the JVM. When Robolectric clears the main looper and the
 * choreographer between tests, a post or frame of it that was still pending is dropped while its "scheduled" flags
 * stay set, and it would never dispatch again. At a test's first wait: clear the flags and dispatch anew.
 */
private fun resumeComposeDispatcher() {
    val app = ApplicationProvider.getApplicationContext<Context>()
    if (app === waitedIn) return
    waitedIn = app
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
        AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
    }
    dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
}

/** Runs the main looper, its clock moving [step] ms (about a frame: frames come from it) a turn, until [done] holds. */
internal fun awaitMain(what: String, seen: () -> Any? = { null }, step: Long = 20, done: () -> Boolean) {
    resumeComposeDispatcher()
    val deadline = System.currentTimeMillis() + 120_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; seen: ${seen()}" }
        ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

/** The Compose semantics nodes under [view], level by level. */
internal fun semanticsNodes(view: View): List<SemanticsNode> = when (view) {
    is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
        level.flatMap { it.children }.takeIf { it.isNotEmpty() }
    }.flatten().toList()
    is ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
    else -> emptyList()
}

/** The Compose roots under [view]. */
internal fun roots(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts the activity's window shows, after a layout pass (lazy lists compose their rows when measured). */
internal fun Activity.texts(): List<String> =
    roots(window.decorView).onEach { it.measureAndLayoutForTest() }.let { semanticsNodes(window.decorView) }.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** What the activity's window draws now. */
internal fun Activity.screenshot(): Bitmap =
    window.decorView.let { root -> Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) } }

/** The contrast (WCAG ratio) of the lightest and darkest pixels drawn where [text] shows. */
internal fun Activity.contrastOf(text: String): Double {
    val node = semanticsNodes(window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    val bitmap = screenshot()
    val b = node.boundsInWindow
    val luminances = (b.left.toInt() until b.right.toInt()).flatMap { x -> (b.top.toInt() until b.bottom.toInt()).map { y -> Color.luminance(bitmap.getPixel(x, y)).toDouble() } }
    return (luminances.max() + 0.05) / (luminances.min() + 0.05)
}

/**
 * Links import from the app's start: its WorkManager runs in place with the app's worker factory, the example plugin
 * is installed and reads from a catalog server on [root] (stop it after the test), MediaStore is empty.
 */
internal fun startLinkImports(app: DylaApplication, root: File): LocalCatalogServer {
    WorkManagerTestInitHelper.initializeTestWorkManager(
        app, Configuration.Builder().setWorkerFactory(app.workManagerConfiguration.workerFactory).setExecutor(SynchronousExecutor()).build(),
    )
    val server = LocalCatalogServer(root).start()
    app.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
    app.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit().putString("server", server.baseUrl).commit()
    ExamplePluginFiles.placeInstalled(app)
    Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
    TestMediaStore.entries.clear()
    return server
}

/** A started server on 127.0.0.1 answering each path of [files] (read at each request) with its bytes, any other with 404. */
internal fun loopbackFiles(files: Map<String, ByteArray>): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
        val body = files[ex.requestURI.path]
        ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { ex.responseBody.write(it) }
        ex.close()
    }
    start()
}

/** Makes the active network a validated internet connection, metered or not (the enrichment lookups' constraints). */
internal fun connectNetwork(context: Context, metered: Boolean) {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(caps).addCapability(it) }
    if (!metered) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** The playback service, created and bound as Android hands it to the app's media controller. */
internal fun bindPlaybackService(app: android.app.Application): org.robolectric.android.controller.ServiceController<com.garmetix.playback.DylaPlaybackService> =
    Robolectric.buildService(com.garmetix.playback.DylaPlaybackService::class.java).create().also {
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, com.garmetix.playback.DylaPlaybackService::class.java),
            it.get().onBind(android.content.Intent(androidx.media3.session.MediaSessionService.SERVICE_INTERFACE)),
        )
    }

/** Library tracks "Song 1" and "Song 2" by Band (ids 1, 2; 20 s WAVs in [dir]), analysed at 120 bpm. */
internal fun insertTestSongs(db: DylaDatabase, dir: File) {
    for (id in 1..2) {
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (?, ?, '', ?, ?, 'Band', '', 20000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
            arrayOf<Any>(id, "h$id", writeTestWav(File(dir, "t$id.wav"), 20000).path, "Song $id"),
        )
        db.openHelper.writableDatabase.execSQL("INSERT INTO analysis (content_hash, schema_version, analysed_at_epoch_ms, bpm) VALUES (?, 6, 0, 120)", arrayOf<Any>("h$id"))
    }
}

/** The app as launched, with the user Ada saved and its media controller connected to the playback service. */
internal fun startConnected(app: android.app.Application): Pair<com.garmetix.app.MainActivity, androidx.media3.session.MediaController> {
    val intent = android.content.Intent(android.content.Intent.ACTION_MAIN).setClassName(app, com.garmetix.app.MainActivity::class.java.name)
    val activity = Robolectric.buildActivity(com.garmetix.app.MainActivity::class.java, intent).setup().get()
    val model = activity.viewModelDelegate.value as MainViewModel
    model.saveName("Ada")
    model.playbackPreferences.connect()
    awaitMain("the controller") { model.playbackPreferences.controller != null }
    return activity to model.playbackPreferences.controller!!
}
