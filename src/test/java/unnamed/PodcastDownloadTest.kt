package unnamed

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import android.content.Intent
import com.garmetix.app.DylaApplication
import com.garmetix.app.MainActivity
import com.garmetix.core.database.openDyla
import com.garmetix.core.podcasts.PodcastDownloadWorker
import com.garmetix.plugin.api.PodcastEpisode
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** MediaStore's audio table for the download test: each inserted row is a file named by its id under [dir]. */
class FileMediaStore : ContentProvider() {
    companion object {
        lateinit var dir: File
        val rows = HashMap<Long, ContentValues>()
    }

    private fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)
    override fun onCreate() = true
    override fun getType(uri: Uri) = "audio/wav"
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri).apply { createNewFile() }, ParcelFileDescriptor.parseMode(mode))
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(projection).apply {
            val f = file(uri)
            addRow(projection!!.map {
                when (it) { "_data" -> f.path; "_size" -> f.length(); "date_modified" -> f.lastModified() / 1000; else -> rows[f.name.toLong()]?.get(it) }
            })
        }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        rows[uri.lastPathSegment!!.toLong()]!!.putAll(values)
        return 1
    }
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (file(uri).delete()) 1 else 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp") // the home menu shows all its entries
class PodcastDownloadTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After fun stop() { scope.cancel(); server.stop(0) }

    @Test
    fun episodeDownloadsThroughItsWorkerIntoMediaStoreAndTheLibrary() = runBlocking<Unit> {
        val audio = writeTestWav(folder.newFile("ep.wav"), 1000).readBytes()
        server.createContext("/ep.wav") { ex ->
            ex.sendResponseHeaders(200, audio.size.toLong())
            ex.responseBody.use { it.write(audio) }
        }
        server.start()
        FileMediaStore.dir = folder.newFolder("media")
        Robolectric.setupContentProvider(FileMediaStore::class.java, "media")
        val db = openDyla(context)
        lateinit var downloads: PodcastDownloadManager
        val factory = object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, params: WorkerParameters): ListenableWorker =
                PodcastDownloadWorker(c, params, downloads, downloads.episodeRepository)
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build())
        val library = EpisodeRepository(db.newsDao(), db.trackDao(), PodcastRepository(PluginManager(context, emptySet())))
        val cache = SharedResourceCache(AudioFileCache(folder.newFolder(), 8L shl 20), OkHttpClient(), scope) { true }
        downloads = PodcastDownloadManager(context, library, cache, db.trackDao(), ShowRegistry(db.podcastDao()),
            TagWriter(context), AudioAnalyzer(context), OkHttpClient())

        val episode = EpisodeKey("p", PodcastEpisode("e1", "s1", "Night Shift", "Pilot", "http://127.0.0.1:${server.address.port}/ep.wav", durationSec = 1))
        downloads.enqueueDownload(episode)
        val wm = WorkManager.getInstance(context)
        val id = wm.getWorkInfosForUniqueWork("podcast-download|p:e1").get().single().id
        assertEquals(DownloadQueued, downloads.episodeFlow.first()["p:e1"])
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        val info = (1..2400).firstNotNullOf { wm.getWorkInfoById(id).get()!!.takeIf { it.state.isFinished } ?: Thread.sleep(25).let { null } }
        assertEquals(info.outputData.toString(), WorkInfo.State.SUCCEEDED, info.state)

        // The file is in MediaStore as a podcast, no longer pending; the episode points at it as a library track.
        assertEquals(1, FileMediaStore.rows[1]!!.getAsInteger("is_podcast"))
        assertEquals(0, FileMediaStore.rows[1]!!.getAsInteger("is_pending"))
        // The served audio, after any tags written ahead of it.
        val stored = library.getCachedFile("p:e1")!!.readBytes()
        assertArrayEquals(audio, stored.copyOfRange(stored.size - audio.size, stored.size))
        assertEquals(1, db.trackDao().findById(1)!!.kind)
        assertEquals(DownloadDone, downloads.episodeFlow.first()["p:e1"])
        assertTrue(library.observeEpisodes(listOf("p:e1")).first().getValue("p:e1").downloaded)
        db.close()
    }

    /**
     * From the app's start, an episode whose first fetch broke off half way: the server answers the resuming
     * range request with 200 and the whole file. The download goes on from the cached part and is saved.
     */
    @Test
    fun aDownloadResumedFromAServerThatIgnoresRangesIsSaved() {
        val audio = writeTestWav(folder.newFile("ep.wav"), 20000).readBytes()
        val hits = AtomicInteger()
        server.createContext("/ep.wav") { ex ->
            val first = hits.getAndIncrement() == 0
            ex.sendResponseHeaders(200, audio.size.toLong())
            // The first answer breaks off half way (the connection closes); later ones send the whole file.
            runCatching { ex.responseBody.use { it.write(audio, 0, if (first) audio.size / 2 else audio.size) } }
        }
        server.start()
        val feeds = LoopbackFeeds()
        feeds.files["/night.xml"] = rss("Night Shift", "Pilot").replace("https://cdn.example/0.mp3", "http://127.0.0.1:${server.address.port}/ep.wav")
        val directory = exampleDirectory(context, folder, feeds, "s1\tNight Shift\tAna\tnews\t${feeds.url("/night.xml")}").second
        try {
            val app = context as DylaApplication
            WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())
            FileMediaStore.dir = folder.newFolder("media")
            Robolectric.setupContentProvider(FileMediaStore::class.java, "media")
            val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(context, MainActivity::class.java.name)).setup().get()
            (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
            fun tap(text: String) {
                awaitMain(text, { activity.texts() }) { text in activity.texts() }
                val node = semanticsNodes(activity.window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
                generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
            }
            for (step in listOf("Podcasts", "Categories", "news", "Night Shift", "Follow")) tap(step)
            awaitMain("Following", { activity.texts() }) { "Following" in activity.texts() }
            repeat(5) { if ("Latest" !in activity.texts()) activity.onBackPressedDispatcher.onBackPressed().also { ShadowLooper.idleMainLooper() } }
            tap("Latest")
            tap("Download episode")
            awaitMain("Queued", { activity.texts() }) { "Queued" in activity.texts() }
            val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("podcast-download|${ExamplePluginFiles.ID}:Pilot").get().single()
            WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
            awaitMain("Saved", { activity.texts() to hits.get() }) { "Saved" in activity.texts() }
            // One request broke off, one resumed it.
            assertEquals(2, hits.get())
            val stored = File(FileMediaStore.dir, FileMediaStore.rows.keys.max().toString()).readBytes()
            assertArrayEquals(audio, stored.copyOfRange(stored.size - audio.size, stored.size))
        } finally {
            directory.stop()
            feeds.close()
        }
    }

    companion object {
        init {
            // The app reads feeds over HTTPS: it trusts the test's loopback certificate; updates ask this machine only.
            System.setProperty("javax.net.ssl.trustStore", File("src/test/resources/loopback-tls.p12").absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("dyla.update.url", "http://127.0.0.1:1/public/api/app/latest")
        }
    }
}
