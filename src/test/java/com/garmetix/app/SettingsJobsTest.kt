package com.garmetix.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.toArgb
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.garmetix.enrichment.ShadowDetachableFd
import com.kyant.taglib.TagLib
import unnamed.TestMediaStore
import unnamed.writeTestWav
import org.robolectric.Shadows.shadowOf
import androidx.room.util.performSuspending
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import unnamed.EnrichmentServer
import unnamed.EnrichmentStatements
import unnamed.LyricsEntity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.track
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.ExamplePluginFiles
import unnamed.LocalCatalogServer
import unnamed.PackageEntry
import unnamed.PluginCatalog
import unnamed.awaitMain
import unnamed.connectNetwork
import unnamed.semanticsNodes
import unnamed.texts
import unnamed.contrastOf
import unnamed.screenshot
import unnamed.BackupStatus
import unnamed.ColorSchemes
import unnamed.DatabaseComponent
import unnamed.DriveServer
import unnamed.MainViewModel
import unnamed.SettingsRepository
import unnamed.UpdateServer

/**
 * The settings part's jobs as the started app does them: the update screen, backup and restore.
 * The profile store lives as long as the JVM, so the test that saves the name goes first (by name).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsJobsTest {
    private val app get() = ApplicationProvider.getApplicationContext<DylaApplication>()
    private lateinit var updates: UpdateServer
    private lateinit var drive: DriveServer
    @get:Rule val folder = TemporaryFolder()

    @Before fun servers() {
        updates = UpdateServer(File(app.cacheDir, "update-server"))
        System.setProperty("dyla.update.url", updates.latestUrl)
        drive = DriveServer("tok", "me@example.com")
        System.setProperty("dyla.drive.url", drive.baseUrl)
        System.setProperty("dyla.auth.token", "tok")
    }

    @After fun stop() { updates.close(); drive.close(); System.clearProperty("dyla.auth.token") }

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        intent.setClassName(app, MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }




    /** From the app's start: the name saved, the home menu (once it shows [menu]), its Settings entry, then one of its sections. */
    private fun settingsSection(name: String, menu: String = "Settings"): MainActivity {
        val activity = start()
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        activity.await(menu)
        activity.click("Settings")
        activity.await(name)
        activity.click(name)
        return activity
    }

    private fun MainActivity.await(text: String) = awaitMain(text, { texts() }) { text in texts() }

    /** Taps the [index]th switch on the screen. */
    private fun MainActivity.toggle(index: Int) = semanticsNodes(window.decorView)
        .filter { SemanticsProperties.ToggleableState in it.config }[index].config[SemanticsActions.OnClick].action!!.invoke()

    /** Clicks the text, or the button around it. */
    private fun MainActivity.click(text: String) = generateSequence(semanticsNodes(window.decorView)
        .first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }) { it.parent }
        .firstNotNullOf { it.config.getOrNull(SemanticsActions.OnClick) }.action!!.invoke()

    @Test
    fun anUpdateIntentOpensTheUpdateScreenWhichChecksTheLocalServer() {
        val activity = start(Intent().putExtra("com.garmetix.update.OPEN", true))
        (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
        awaitMain("the update screen", { activity.texts() }) { "Check for updates" in activity.texts() }
        // The button's label reads on the page (at least the 3:1 of large text).
        assertTrue(activity.contrastOf("Check for updates") >= 3.0)
        // Published once the start-up check is past, so the one the user asks for finds it.
        updates.publish(ByteArray(1_048_576) { it.toByte() }, 2, "2.0", app.packageName, "faster")
        activity.click("Check for updates")
        awaitMain("the offered update", { activity.texts() }) { "Dyla 2.0 is out (1 MB)." in activity.texts() }
    }

    @Test
    fun backupOnDriveBringsAFavouriteBackThatTheLibraryNowHas() = runBlocking<Unit> {
        start()
        val component = app.generatedComponent() as DatabaseComponent
        val backup = component.sourceAggregatorProvider.get()
        val settings: SettingsRepository = component.settingsRepositoryProvider.get()
        val url = "https://radio.example/a.mp3"
        settings.dataStore.edit { it[SettingsRepository.favoriteIdsKey] = url }
        backup.connect()
        assertEquals("me@example.com", backup.stateFlow.value.account)
        assertTrue(backup.runBackup(interactive = true))
        assertEquals(1, drive.files.size)

        // The library now has that file (track 7): the restored favourite is track 7.
        component.databaseProvider.get().trackDao().upsertTracks(listOf(track(7, url, "A")))
        assertTrue(backup.restore())
        assertTrue((backup.stateFlow.value.status as BackupStatus.Success).message.endsWith("1 of 1 favourite"))
        assertEquals(setOf(7L), settings.favoriteIdsFlow.first())
    }

    @Test
    fun removingAFavouriteTrackKeepsTheOtherTracksAndTheUrlFavourites() = runBlocking<Unit> {
        val settings = (app.generatedComponent() as DatabaseComponent).settingsRepositoryProvider.get()
        settings.dataStore.edit { it[SettingsRepository.favoriteIdsKey] = "5,https://radio.example/a.mp3,9" }
        try {
            settings.removeTrackIds(arrayListOf(5L))
            assertEquals("https://radio.example/a.mp3,9", settings.dataStore.data.first()[SettingsRepository.favoriteIdsKey])
        } finally {
            settings.dataStore.edit { it.remove(SettingsRepository.favoriteIdsKey) }
        }
    }

    @Test
    fun driveFileThatIsNotABackupRestoresNothing() = runBlocking<Unit> {
        start()
        val component = app.generatedComponent() as DatabaseComponent
        val backup = component.sourceAggregatorProvider.get()
        backup.connect()
        drive.files["file1"] = DriveServer.StoredFile("file1", "dyla-backup.zip", listOf("appDataFolder"), emptyMap(), "just words".toByteArray())
        assertEquals(false, backup.restore())
        assertEquals(BackupStatus.Failed("Not a Dyla backup (no manifest)"), backup.stateFlow.value.status)
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp")
    fun settingsPackagesListTheCatalogAndSwitchTheExamplePluginOffAndOn() {
        val catalog = LocalCatalogServer(folder.root).start()
        try {
            app.getSharedPreferences("dyla_plugins", 0).edit().putString("catalog_url", catalog.catalogUrl).commit()
            ExamplePluginFiles.placeInstalled(app)
            val news = PackageEntry("com.example.news", "News reader", 1, "1.0", 1, url = "${catalog.baseUrl}/news.zip", sha256 = "00", size = 1000)
            File(folder.root, "catalog.json").writeText(PluginCatalog.json.encodeToString(PluginCatalog.serializer(), PluginCatalog(plugins = listOf(news))))
            val activity = settingsSection("Packages", menu = "Podcasts")
            activity.await("News reader")
            activity.await("Example plugin")
            val state = File(app.filesDir, "plugins/state.json")
            activity.toggle(0)
            awaitMain("the plugin off", { state.readText() }) { "\"enabled\":false" in state.readText() }
            activity.toggle(0)
            awaitMain("the plugin on", { state.readText() }) { "\"enabled\":true" in state.readText() }
            // A tap on a catalog entry installs it: downloaded, then checked against the catalog (this one is not its package).
            File(folder.root, "news.zip").writeBytes(ByteArray(1000))
            activity.click("News reader")
            activity.await("Couldn't install News reader: package sha256 does not match the catalog")
            assertTrue(!File(app.filesDir, "plugins/installed/com.example.news").exists())
            // The installed plugin's settings rows, from its schema; its action runs in the plugin.
            val heard = File(app.filesDir, "plugins/data/${ExamplePluginFiles.ID}/heard.txt").apply { parentFile!!.mkdirs(); writeText("b1") }
            activity.click("Settings")
            activity.await("Forget heard breaks")
            activity.click("Forget heard breaks")
            awaitMain("the heard breaks forgotten") { !heard.exists() }
        } finally {
            catalog.stop()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp")
    fun settingsBackupSignsInBacksUpNowToDriveAndRestores() {
        val activity = settingsSection("Backup")
        activity.await("Back up to Google Drive")
        activity.click("Back up to Google Drive")
        activity.await("Backing up to me@example.com. Last backup: never.")
        activity.click("Back up now")
        awaitMain("the backup on Drive", { activity.texts() }) { drive.files.size == 1 && activity.texts().none { it.startsWith("Backing up to me@example.com. Last backup: never") } }
        activity.click("Restore from Google Drive")
        awaitMain("the restore", { activity.texts() }) { activity.texts().any { it.startsWith("Restored") } }
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp")
    fun settingsEnrichmentOnLooksALibrarySongUpOnTheLocalServices() {
        val services = EnrichmentServer()
        System.setProperty("dyla.enrichment.url", services.baseUrl)
        try {
            services.songs += EnrichmentServer.Song("Blue Hour", "Artist 9", "Tides", 180, 2019, "[00:01.00]First light", "First light", null)
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())
            connectNetwork(app, metered = false)
            val db = (app.generatedComponent() as DatabaseComponent).databaseProvider.get()
            runBlocking { db.trackDao().upsertTracks(listOf(track(9, "h9", "Blue Hour"))) }
            val activity = settingsSection("Enrichment")
            val wm = WorkManager.getInstance(app)
            val names = listOf("dyla-enrichment-lyrics-v1", "dyla-enrichment-meta-v1")
            val work = { names.flatMap { wm.getWorkInfosForUniqueWork(it).get() } }
            // The harmless mistake: the library queued while enrichment is off waits, nothing is scheduled.
            activity.await("Enrich library now")
            activity.click("Enrich library now")
            val controller = (activity.viewModelDelegate.value as MainViewModel).enrichmentController
            awaitMain("the queued song") { runBlocking { controller.count("LYRICS", 1) } == 1 }
            assertEquals(emptyList<Any>(), work())
            activity.toggle(0)
            // A lookup may be scheduled twice (by the switch, and by the queueing when it ends after it); each runs once its network is
            // there, and under load the second name's lookup may come after the first's two have ended.
            awaitMain("both lookups done", work) {
                work().filter { it.state == WorkInfo.State.ENQUEUED }.forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
                names.all { n -> wm.getWorkInfosForUniqueWork(n).get().run { isNotEmpty() && all { it.state.isFinished } } }
            }
            val found = runBlocking { db.playlistDao().queryByName("h9")!! }
            assertEquals(listOf("DONE", "DONE", "Tides", 2019), listOf(found.lyricsStatus, found.metaStatus, found.enrichedAlbum, found.enrichedYear))
            assertEquals("First light", runBlocking { (performSuspending(db, true, false, EnrichmentStatements("h9", 13)) as LyricsEntity).plainText })
        } finally {
            services.close()
            System.clearProperty("dyla.enrichment.url")
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp")
    fun settingsSkinChoosesTheColoursAndTheLauncherIconAndTheSettingsAndNowPlayingReadOnIt() {
        val activity = settingsSection("Skin")
        activity.await("Crimson")
        activity.click("Crimson")
        try {
            activity.await("In use · Anodised red · warm ivory wheel")
            val alias = ComponentName(app, "com.garmetix.app.Skin_product_red")
            awaitMain("the Crimson launcher icon") { app.packageManager.getComponentEnabledSetting(alias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED }
            // Back on the settings list, in the skin's colours: every text reads (4.5:1) on what is behind it.
            activity.onBackPressedDispatcher.onBackPressed()
            activity.await("Rescan library")
            activity.texts().forEach { assertTrue(it, activity.contrastOf(it) >= 4.5) }
            // So do Now Playing's, whose actions take the accent.
            activity.onBackPressedDispatcher.onBackPressed()
            activity.await("Now Playing")
            // The home menu's click wheel takes the skin too: its ring, 0.8 of its centre button's width left of the middle; its
            // buttons say what they do, in words that read (4.5:1) on fills that stand out from the ring (3:1).
            assertTrue(activity.texts().toString(), activity.texts().containsAll(listOf("Up", "Down", "Select")))
            activity.texts().forEach { assertTrue(it, activity.contrastOf(it) >= 4.5) }
            val centre = semanticsNodes(activity.window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Select" } }.parent!!.boundsInWindow
            val shot = activity.screenshot()
            val (ring, fill) = listOf(centre.center.x - 0.8f * centre.width, centre.center.x).map { shot.getPixel(it.toInt(), (centre.top + 0.1f * centre.height).toInt()) }
            assertEquals(ColorSchemes.CRIMSON.iconInactive.toArgb(), ring)
            val (darker, lighter) = listOf(ring, fill).map { android.graphics.Color.luminance(it) + 0.05 }.sorted()
            assertTrue("button on ring ${lighter / darker}", lighter / darker >= 3.0)
            activity.click("Now Playing")
            activity.await("Co.")
            activity.texts().forEach { assertTrue(it, activity.contrastOf(it) >= 4.5) }
        } finally {
            // The settings store lives as long as the JVM: the next tests start on the default skin.
            runBlocking { (app.generatedComponent() as DatabaseComponent).settingsRepositoryProvider.get().setSkin(ColorSchemes.DEFAULT.id) }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp", shadows = [ShadowDetachableFd::class])
    fun enrichmentWritesTheTagsIntoASongTheRescanTookFromMediaStore() {
        val services = EnrichmentServer()
        System.setProperty("dyla.enrichment.url", services.baseUrl)
        try {
            services.songs += EnrichmentServer.Song("Blue Hour", "Artist 9", "Tides", 6, 2019, "[00:01.00]First light", "First light", null)
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build())
            connectNetwork(app, metered = false)
            Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
            val file = writeTestWav(File(app.filesDir, "Music/blue.wav"), 6000)
            TestMediaStore.entries.clear()
            TestMediaStore.entries += TestMediaStore.Entry(1, file, "Blue Hour", "Artist 9", "", 6000)
            shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.parse("content://media/external/audio/media/1")) { file.inputStream() }
            val activity = start()
            (activity.viewModelDelegate.value as MainViewModel).saveName("Ada")
            activity.await("Settings")
            activity.click("Settings")
            activity.await("Rescan library")
            activity.click("Rescan library")
            activity.await("Library scanned: 1 added, 0 updated, 0 removed")
            activity.click("Enrichment")
            activity.await("Write tags into the files")
            activity.toggle(0)
            awaitMain("enrichment on") { semanticsNodes(activity.window.decorView).count { SemanticsProperties.ToggleableState in it.config && SemanticsProperties.Disabled !in it.config } == 3 }
            activity.toggle(2)
            activity.click("Enrich library now")
            val wm = WorkManager.getInstance(app)
            val work = { listOf("dyla-enrichment-lyrics-v1", "dyla-enrichment-meta-v1").flatMap { wm.getWorkInfosForUniqueWork(it).get() } }
            val db = (app.generatedComponent() as DatabaseComponent).databaseProvider.get()
            // The song as the scan stored it: its MediaStore address.
            val song = runBlocking { db.trackDao().findById(1)!! }
            assertEquals("content://media/external/audio/media/1", song.uri)
            val hash = song.contentHash
            awaitMain("the file written", work) {
                work().filter { it.state == WorkInfo.State.ENQUEUED }.forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
                work().isNotEmpty() && work().all { it.state.isFinished } && runBlocking { db.playlistDao().queryByName(hash) }?.metaStatus == "DONE"
            }
            assertEquals("OK", runBlocking { db.playlistDao().queryByName(hash)!!.fileWriteStatus })
            val tags = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { TagLib.getMetadata(it.fd, false)!! }
            assertEquals(listOf("First light", "Tides"), listOf("LYRICS", "ALBUM").map { tags.propertyMap[it]!!.single() })
        } finally {
            // The enrichment store lives as long as the JVM: the next tests start with enrichment off.
            runBlocking { (app.generatedComponent() as DatabaseComponent).enrichmentSettingsProvider.get().run { setEnabled(false); setWriteFiles(false) } }
            services.close()
            System.clearProperty("dyla.enrichment.url")
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1100dp")
    fun settingsLinkImportOpensThePasteLinkScreen() {
        val activity = settingsSection("Link import")
        activity.await("Paste a link")
        activity.click("Paste a link")
        activity.await("Nothing is downloaded until you choose the tracks")
    }
}
