package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.core.importer.LinkImportWorker
import com.garmetix.core.database.openDyla
import com.garmetix.core.pluginhost.PluginRefreshWorker
import com.garmetix.plugin.api.LibraryImport
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginWorkersTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: LocalCatalogServer
    private val db = openDyla(context)
    private val library = LibraryImportImpl(context,
        TrackImporter(context, db.trackDao(), TagWriter(context), AudioAnalyzer(context), enrichmentController(context, db)), ShowRegistry(db.podcastDao()), 7)
    private lateinit var manager: PluginManager
    private lateinit var imports: LinkImportViewModel

    private val factory = object : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker =
            if (workerClassName == LinkImportWorker::class.java.name) LinkImportWorker(appContext, workerParameters, manager, imports)
            else PluginRefreshWorker(appContext, workerParameters, manager)
    }

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setWorkerFactory(factory).setExecutor(SynchronousExecutor()).build(),
        )
        server = LocalCatalogServer(folder.root).start()
        context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
        context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit().putString("server", server.baseUrl).commit()
        ExamplePluginFiles.placeInstalled(context)
        Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
        TestMediaStore.entries.clear()
        manager = PluginManager(context, setOf(ServiceEntry(LibraryImport::class.java, "link-import", library)))
        imports = LinkImportViewModel(context, manager)
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
    }

    @Test
    fun linkImportsThroughThePluginIntoTheLibrary() = runBlocking {
        File(folder.root, "playlist/mix/index").apply { parentFile!!.mkdirs() }.writeText("Mix\n7\tSong\tBand\t1000\n8\tGone\tBand\t2000\n")
        File(folder.root, "playlist/mix/7").writeText("audio7")
        val url = "${server.baseUrl}/playlist/mix"
        // The link as shared into the app, inside a sentence.
        val (link, preview) = imports.readLinkPreview(SharedLinks.extract("Hear this: $url.")!!).getOrThrow()
        assertEquals(ResolvedLink(ExamplePluginFiles.ID, "Example plugin"), link)
        imports.startImport(link, url, preview.items.map { it.id }.toSet(), preview.title)
        val work = WorkManager.getInstance(context)
        val id = work.getWorkInfosForUniqueWork("dyla-link-import").get().single().id
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        while (!work.getWorkInfoById(id).get()!!.state.isFinished) Thread.sleep(50)
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(id).get()!!.state)
        // The track is in the music folder, the library and the link's playlist.
        val saved = TestMediaStore.entries.single()
        assertEquals("Song - Band.mp3" to "audio7", saved.file.name to saved.file.readText())
        val track = db.trackDao().findById(saved.id)!!
        assertEquals("Song" to "Mix", track.title to track.album)
        val mix = DbRunner.runSuspending(db, true, false, StringPairQuery("plugin:${ExamplePluginFiles.ID}", url, 3)) as PlaylistEntity
        assertEquals("Mix" to listOf(track.contentHash), mix.name to DbRunner.runSuspending(db, true, false, LongQuery(mix.id, 10)))
        val state = imports.state.value!!
        assertEquals("1 of 2 imported · 1 couldn't be downloaded", state.message)
        assertEquals(1, state.failedTracks)
        assertTrue(File(context.filesDir, "imports.log").readText().contains("done: 1 imported, 1 failed"))
    }

    @Test
    fun aLinkNoPluginHandlesIsRefused() = runBlocking {
        val result = imports.readLinkPreview("https://music.example/track/1")
        assertEquals("No installed package can import this link. Find one in Packages.", result.exceptionOrNull()!!.message)
    }

    @Test
    fun refreshWorkerLetsEveryBreakSourcePrepare() = runBlocking {
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("dyla-plugin-refresh").get().size)
        File(folder.root, "breaks").writeText("b1\tHost\tGood evening\n")
        val worker = TestListenableWorkerBuilder<PluginRefreshWorker>(context).setWorkerFactory(factory).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals("b1\tHost\tGood evening", File(context.filesDir, "plugins/data/${ExamplePluginFiles.ID}/breaks.txt").readText())
    }
}
