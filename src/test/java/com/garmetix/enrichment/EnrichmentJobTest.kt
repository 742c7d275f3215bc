package com.garmetix.enrichment

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.room.Room
import androidx.room.util.performSuspending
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
import com.garmetix.core.database.DylaDatabase
import com.garmetix.enrichment.work.LyricsEnrichmentWorker
import com.garmetix.enrichment.work.MetadataEnrichmentWorker
import com.kyant.taglib.TagLib
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor
import unnamed.ArtStore
import unnamed.ArtistLookup
import unnamed.ArtworkLookup
import unnamed.AudioAnalyzer
import unnamed.ConnectivityProbe
import unnamed.connectNetwork
import unnamed.Controller
import unnamed.DatabaseMigrations
import unnamed.EnrichQueueQuery
import unnamed.EnrichmentScheduler
import unnamed.EnrichmentStatements
import unnamed.LyricsEntity
import unnamed.EnrichmentServer
import unnamed.EnrichmentSettings
import unnamed.EpisodeDto
import unnamed.EpisodeEnricher
import unnamed.ItemCache
import unnamed.ItemLoader
import unnamed.ItemStore
import unnamed.MediaStorePublisher
import unnamed.NetworkPolicyGate
import unnamed.TagWriter
import unnamed.TickEmitter

/**
 * Robolectric's descriptors can't be detached (libcore's raw-fd call is missing on the JVM); the raw fd stays with its file.
 * Nor does Robolectric duplicate a descriptor that a content provider handed over (ContentResolver wraps it): its dup
 * shares the one fd, which closing the original closes. Here a dup is a descriptor of its own on the same file, as on Android.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowDetachableFd : ShadowParcelFileDescriptor() {
    @Implementation
    fun detachFd(): Int = fd

    @Implementation
    override fun dup(): ParcelFileDescriptor = File("/proc/self/fd/$fd").let {
        ParcelFileDescriptor.open(it, if (it.canWrite()) ParcelFileDescriptor.MODE_READ_WRITE else ParcelFileDescriptor.MODE_READ_ONLY)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDetachableFd::class])
class EnrichmentJobTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.databaseBuilder(context, DylaDatabase::class.java, "dyla.db").addMigrations(*DatabaseMigrations.ALL).build()
    private val server = EnrichmentServer()
    private val settings = EnrichmentSettings(context)
    private val gate = NetworkPolicyGate(context, settings)
    private val loader = ItemLoader(context, gate)
    private val art = ArtStore(context)
    private val controller = Controller(settings, gate, db.playlistDao(), db.trackDao(), AudioAnalyzer(context), ConnectivityProbe(),
        ItemCache(loader), ArtworkLookup(loader), ArtistLookup(loader), ItemStore(loader), art,
        EpisodeEnricher(settings, TagWriter(context), MediaStorePublisher(context), db.playlistDao(), db.trackDao(), art, TickEmitter()), TickEmitter())
    private val scheduler = EnrichmentScheduler(context, settings, loader, controller)
    private val work get() = WorkManager.getInstance(context)
    private val factory = object : WorkerFactory() {
        override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker =
            if (name == LyricsEnrichmentWorker::class.java.name) LyricsEnrichmentWorker(c, p, controller, scheduler)
            else MetadataEnrichmentWorker(c, p, controller, scheduler)
    }

    private fun track(id: Long, hash: String, title: String, artist: String, seconds: Long): File {
        val file = File(context.filesDir, "$id.mp3").apply { writeBytes(ByteArray(64) { 0x55 }) }
        runBlocking {
            db.trackDao().upsertTracks(listOf(EpisodeDto(id, hash, Uri.fromFile(file).toString(), file.path, title, artist, "", null,
                seconds * 1000, null, null, null, null, 44100, 2, null, "audio/mpeg", 64, 1, 0, 0, null, null, null, null, 0)))
        }
        return file
    }

    /** Lets the unique work [name] run (its network constraint met) until none of it is left to run. */
    private fun awaitWork(name: String): List<WorkInfo> {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = work.getWorkInfosForUniqueWork(name).get()
            infos.filter { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 0 }
                .forEach { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(it.id) }
            if (infos.isNotEmpty() && infos.all { it.state.isFinished || it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED }) return infos
            Thread.sleep(50)
        }
        error("$name did not finish")
    }

    @Before
    fun setUp() {
        System.setProperty("dyla.enrichment.url", server.baseUrl)
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor())
            .setWorkerFactory(factory).build())
        connectNetwork(context, metered = false)
        runBlocking { settings.setEnabled(true); settings.setWifiOnly(false); settings.setWriteFiles(true) }
    }

    @After
    fun tearDown() { server.close(); db.close(); System.clearProperty("dyla.enrichment.url") }

    @Test
    fun workersFindLyricsAndTagsAndWriteThemIntoTheFile() = runBlocking {
        val cover = byteArrayOf(-1, -40, -1, -32, 1, 2, 3)
        server.songs += EnrichmentServer.Song("Blue Hour", "Mira Lane", "Tides", 200, 2019,
            "[00:01.00]First light\n[00:05.00]Second wave", "First light\nSecond wave", cover)
        val file = track(1, "h1", "Blue Hour", "Mira Lane", 201)
        // The harmless mistake: a track the services don't know ends NOT_FOUND and leaves the queue.
        track(2, "h2", "Untitled 4", "Nobody", 90)
        controller.enqueue("h1", 50); controller.enqueue("h2", 10)

        scheduler.enqueue("LYRICS")
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork("dyla-enrichment-lyrics-v1").first().state)
        scheduler.enqueue("METADATA")
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork("dyla-enrichment-meta-v1").first().state)

        val lyrics = performSuspending(db, true, false, EnrichmentStatements("h1", 13)) as LyricsEntity
        val h1 = db.playlistDao().queryByName("h1")!!
        assertEquals(listOf("DONE", "LRCLIB", "DONE", "OK", "rec-1", "Tides", 2019), listOf(h1.lyricsStatus, h1.lyricsSource, h1.metaStatus,
            h1.fileWriteStatus, h1.mbidRecording, h1.enrichedAlbum, h1.enrichedYear))
        val h2 = db.playlistDao().queryByName("h2")!!
        assertEquals(listOf("NOT_FOUND", "NOT_FOUND", "Untitled 4"), listOf(h2.lyricsStatus, h2.metaStatus, h2.originalTitle))
        val tags = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { TagLib.getMetadata(it.fd, true)!! }
        assertEquals("First light\nSecond wave", tags.propertyMap["LYRICS"]!!.single())
        assertEquals(listOf("Blue Hour", "Mira Lane", "Tides", "2019"), listOf("TITLE", "ARTIST", "ALBUM", "DATE").map { tags.propertyMap[it]!!.single() })
        assertArrayEquals(cover, File(art.cacheDirectory(), "h1.jpg").readBytes())
        assertEquals(0, controller.count("LYRICS", 1) + controller.count("METADATA", 1))
        assertTrue(server.requests.any { it.startsWith("/api/search") })
        assertEquals(listOf("SYNCED", "[00:01.00]First light\n[00:05.00]Second wave"), listOf(lyrics.quality, lyrics.syncedLrc))
    }

    @Test
    fun meteredRetriesSwitchedOffFailsAndA429PushesTheJobBack() = runBlocking {
        server.songs += EnrichmentServer.Song("Blue Hour", "Mira Lane", "Tides", 200, 2019, null, "Words", null)
        track(3, "h3", "Blue Hour", "Mira Lane", 200)
        controller.enqueue("h3", 5)
        val worker = { TestListenableWorkerBuilder<LyricsEnrichmentWorker>(context).setWorkerFactory(factory).build() }
        // Wi-Fi only on a metered link: the work retries and the job stays due.
        settings.setWifiOnly(true); connectNetwork(context, metered = true)
        assertEquals(ListenableWorker.Result.retry(), worker().doWork())
        settings.setEnabled(false)
        assertEquals(ListenableWorker.Result.failure(), worker().doWork())
        assertEquals(1, controller.count("LYRICS", 1))
        // Allowed again, but lrclib answers 429: the job waits at least its Retry-After.
        settings.setEnabled(true); settings.setWifiOnly(false); connectNetwork(context, metered = false)
        server.retryAfterSeconds = 120
        val before = System.currentTimeMillis()
        assertTrue(worker().doWork() is ListenableWorker.Result.Success)
        assertEquals(0, controller.count("LYRICS", 1))
        assertTrue(performSuspending(db, true, false, EnrichQueueQuery("LYRICS", 10))!! >= before + 120_000)
        assertEquals(listOf("/api/get"), server.requests.map { it.substringBefore('?') })
    }
}
