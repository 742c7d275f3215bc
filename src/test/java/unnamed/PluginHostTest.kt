package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.garmetix.plugin.api.DownloadFailedException
import com.garmetix.plugin.api.DownloadedAudio
import com.garmetix.plugin.api.MediaDownloads
import com.garmetix.plugin.api.ImportedTrack
import com.garmetix.plugin.api.LibraryImport
import com.garmetix.plugin.api.LinkImporter
import com.garmetix.plugin.api.NetworkNotAllowedException
import com.garmetix.plugin.api.TrackMetadata
import com.garmetix.plugin.api.RadioBreakSource
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.YouTubeApiServer

@RunWith(RobolectricTestRunner::class)
class PluginHostTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: LocalCatalogServer

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        server = LocalCatalogServer(folder.root).start()
        context.getSharedPreferences("dyla_plugins", Context.MODE_PRIVATE).edit().putString("catalog_url", server.catalogUrl).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun entry(version: Int, pkg: ByteArray, sha: String = sha256(pkg)) =
        PackageEntry(ExamplePluginFiles.ID, "Example plugin", version, "$version.0", 1, url = "${server.baseUrl}/example.zip", sha256 = sha, size = pkg.size.toLong())

    private fun sha256(bytes: ByteArray) = java.security.MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun writeCatalog(catalog: PluginCatalog) =
        File(folder.root, "catalog.json").writeText(PluginCatalog.json.encodeToString(PluginCatalog.serializer(), catalog))

    @Test
    fun catalogOffersUpdatesAndWithdrawsRevokedVersions() = runBlocking {
        ExamplePluginFiles.placeInstalled(context)
        val pkg = ExamplePluginFiles.packageZip()
        writeCatalog(PluginCatalog(plugins = listOf(entry(2, pkg)), revoked = listOf(Revocation(ExamplePluginFiles.ID, listOf(1), "unsafe"))))
        val manager = PluginManager(context, emptySet())
        manager.loadPluginCatalog().join()
        val state = manager.state.value
        assertEquals(2, (state.status as Available).catalog.plugins.single().version)
        val installed = state.entries.single()
        assertFalse(installed.enabled)
        assertEquals("Withdrawn: unsafe", installed.disabledReason)
        assertEquals(2, installed.update!!.version)
        assertNull(manager.loadPlugin(ExamplePluginFiles.ID))
    }

    @Test
    fun catalogServerDownLeavesAnErrorStatus() = runBlocking {
        server.stop()
        val manager = PluginManager(context, emptySet())
        manager.loadPluginCatalog().join()
        assertTrue(manager.state.value.status is Unavailable)
    }

    @Test
    fun installIsRefusedWithoutTheReviewSignature() = runBlocking {
        val pkg = ExamplePluginFiles.packageZip()
        File(folder.root, "example.zip").writeBytes(pkg)
        val manager = PluginManager(context, emptySet())
        assertFalse(manager.install(entry(1, pkg)))
        assertTrue(manager.state.value.errorMessage!!, manager.state.value.errorMessage!!.endsWith("signature is not from a Dyla review key"))
        assertFalse(File(context.filesDir, "plugins/installed/${ExamplePluginFiles.ID}").exists())
        assertEquals(emptyList<InstalledExtension>(), manager.state.value.entries)
        assertEquals(emptyMap<String, Busy>(), manager.state.value.installing)
        // A package that is not the one the catalog lists never reaches extraction.
        assertFalse(manager.install(entry(1, pkg, sha = "0".repeat(64))))
        assertTrue(manager.state.value.errorMessage!!.endsWith("sha256 does not match the catalog"))
    }

    @Test
    fun strikesSwitchAPluginOffAndUninstallRemovesIt() = runBlocking {
        ExamplePluginFiles.placeInstalled(context)
        val manager = PluginManager(context, emptySet())
        repeat(3) { manager.strike(ExamplePluginFiles.ID, "kept failing") }
        assertEquals("kept failing", manager.state.value.entries.single().disabledReason)
        assertNull(manager.loadPlugin(ExamplePluginFiles.ID))
        manager.updatePlugin(true, ExamplePluginFiles.ID)
        assertNotNull(manager.loadPlugin(ExamplePluginFiles.ID))
        manager.updatePlugin(false, ExamplePluginFiles.ID)
        assertNull(manager.loadPlugin(ExamplePluginFiles.ID))
        manager.uninstall(ExamplePluginFiles.ID)
        assertTrue(manager.state.value.entries.isEmpty())
        assertFalse(File(context.filesDir, "plugins/installed/${ExamplePluginFiles.ID}").exists())
        // A fresh manager reads the same state.json.
        assertTrue(PluginManager(context, emptySet()).state.value.entries.isEmpty())
    }

    @Test
    fun eachCrashWhileStartingCountsAsOneStrike() {
        ExamplePluginFiles.placeInstalled(context)
        val marker = File(PluginPaths(context.filesDir, context.cacheDir).loadingFile, ExamplePluginFiles.ID)
        repeat(2) { marker.parentFile!!.mkdirs(); marker.writeText("1"); PluginManager(context, emptySet()) }
        assertTrue(PluginManager(context, emptySet()).state.value.entries.single().enabled)
        marker.writeText("1")
        assertFalse(PluginManager(context, emptySet()).state.value.entries.single().enabled)
    }

    @Test
    fun loadsTheExampleInItsOwnLoaderWithHttpLimitedToDeclaredHosts() = runBlocking {
        ExamplePluginFiles.placeInstalled(context)
        context.getSharedPreferences("plugin-settings-${ExamplePluginFiles.ID}", Context.MODE_PRIVATE).edit().putString("server", server.baseUrl).commit()
        File(folder.root, "playlist").mkdirs()
        File(folder.root, "playlist/mix").writeText("Mix\n7\tSong\tBand\t1000\n")
        val manager = PluginManager(context, emptySet())
        val plugin = manager.loadPlugin(ExamplePluginFiles.ID)!!
        assertNotSame(PluginManager::class.java.classLoader, plugin.javaClass.classLoader)
        val importer = manager.loadPluginAs(ExamplePluginFiles.ID, LinkImporter::class.java)!!
        assertEquals("Song", importer.preview("${server.baseUrl}/playlist/mix").items.single().title)
        // localhost is the same machine but not a declared host.
        val undeclared = runCatching { importer.preview("http://localhost:${server.baseUrl.substringAfterLast(':')}/playlist/mix") }
        assertTrue(undeclared.exceptionOrNull() is NetworkNotAllowedException)
        assertEquals(1, manager.loadAll(RadioBreakSource::class.java).size)
    }

    @Test
    fun settingsRowsReadAndActionsRun() = runBlocking {
        ExamplePluginFiles.placeInstalled(context)
        val manager = PluginManager(context, emptySet())
        val schema = manager.readSettings(ExamplePluginFiles.ID)!!
        assertEquals(listOf("server", "breaks", "forget"), schema.settings().map { it.key })
        val heard = File(context.filesDir, "plugins/data/${ExamplePluginFiles.ID}/heard.txt").apply { writeText("b1\n") }
        schema.onAction("forget")
        assertFalse(heard.exists())
    }

    @Test
    fun hostServicesFollowCapabilities() {
        val library = object : LibraryImport {
            override suspend fun add(audio: DownloadedAudio, metadata: TrackMetadata) = ImportedTrack(1, "k")
            override suspend fun existing(metadata: TrackMetadata): ImportedTrack? = null
            override suspend fun fileUnderPlaylist(collectionId: String, name: String, artworkUrl: String?, tracks: List<ImportedTrack>) {}
        }
        val services = setOf(ServiceEntry(LibraryImport::class.java, "link-import") { library })
        val manifest = PluginManifest.parse(ExamplePluginFiles.manifestJson)
        fun contextFor(m: PluginManifest) = PluginContextImpl(context, m, folder.root, folder.newFolder(), okhttp3.OkHttpClient(), services)
        assertSame(library, contextFor(manifest).service(LibraryImport::class.java))
        assertNull(contextFor(manifest.copy(capabilities = listOf("podcasts"))).service(LibraryImport::class.java))
    }

    @Test
    fun mediaDownloadsReachOnlyThePluginsMediaHosts() = runBlocking {
        val audio = ByteArray(9_000) { (it % 7).toByte() }
        YouTubeApiServer(listOf(YouTubeApiServer.Video("aaaaaaaaaa1", "Night Drive", "Lofi Cats", 185, 1200, audio))).use { yt ->
            com.yausername.youtubedl_android.YoutubeDL.siteUrl = yt.siteUrl
            val manifest = PluginManifest.parse(ExamplePluginFiles.manifestJson).copy(mediaSources = listOf("127.0.0.1"))
            val downloads = MediaDownloadsImpl(context, YtDlpDownloader(context), 26)(manifest) as MediaDownloads
            val link = "${yt.siteUrl}/watch?v=aaaaaaaaaa1"
            assertEquals("Lofi Cats", downloads.describe(link).entries.single().uploader)
            assertEquals(audio.toList(), downloads.download(link).file.readBytes().toList())
            val refused = runCatching { downloads.download("https://example.org/watch?v=aaaaaaaaaa1") }.exceptionOrNull()
            assertEquals("Example plugin may not download from that address", (refused as DownloadFailedException).message)
        }
    }
}
