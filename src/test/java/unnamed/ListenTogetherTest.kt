package unnamed

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.garmetix.core.database.DylaDatabase
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** Two installs listen together: the hubs linked over loopback iroh, each with its player and PlaybackCoordinator. */
@RunWith(RobolectricTestRunner::class)
class ListenTogetherTest {
    private val root: File = Files.createTempDirectory("listen").toFile()
        .also { System.setProperty("iroh.standin.dir", File(it, "discovery").path) }
    private val api = CoApiServer().also { System.setProperty("dyla.co.url", it.baseUrl) }
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** One user's app: the Co hub, library, engine, player and the coordinator the playback service builds. */
    inner class Install(name: String) {
        val dir = File(root, name)
        val context = object : ContextWrapper(app) {
            override fun getFilesDir() = File(dir, "files")
            override fun getCacheDir() = File(dir, "cache").apply { mkdirs() }
            override fun getApplicationContext(): Context = this
        }
        val hub = LinkSessionManager(context).also { it.rename(name) }
        val db: DylaDatabase = Room.inMemoryDatabaseBuilder(context, DylaDatabase::class.java).allowMainThreadQueries().build()
        val engine = NativeAudioEngine()
        val player = playlistPlayer(context, db, engine, scope).also { p -> waitFor({ p.restoring }) { !p.restoring } }
        val coordinator = PlaybackCoordinator(
            engine, player, hub, db.trackDao(), ClientProxy(context.cacheDir.resolve("co-media")), context.cacheDir.resolve("co-work"),
            YoutubeResolver(context, MatchCache(context, YouTubeResolver(YtDlpDownloader(context))), db.trackDao()), DashState(context),
        ).also { it.startLoops() }


        /** A 30 s song of this library, as the player queues it. */
        fun addSong(title: String): androidx.media3.common.MediaItem {
            val path = writeTestWav(File(dir, "$title.wav"), 30_000).path
            db.openHelper.writableDatabase.execSQL(
                "INSERT INTO tracks (id, content_hash, uri, file_path, title, artist, album, duration_ms, sample_rate_hz, channel_count, mime_type, size_bytes, date_modified, encoder_delay_frames, encoder_padding_frames) VALUES (1, ?, '', ?, ?, 'A', '', 30000, 44100, 2, 'audio/wav', 0, 0, 0, 0)",
                arrayOf<Any>("hash-$title", path, title),
            )
            return TrackConversions.toMediaEntry(runBlocking { db.trackDao().findById(1) }!!)!!
        }

        fun notice() = (hub.session.value as? ConnectedState)?.notice

        fun close() {
            coordinator.shutdown()
            player.release()
            runBlocking { hub.node.stopEndpoint() }
            engine.close()
            db.close()
        }
    }

    private val alice = Install("Alice")
    private val bob = Install("Bob")

    init {
        // The friends' tracks come over the link, not as YouTube recordings (setting "YouTube songs" off).
        app.getSharedPreferences("dyla_co_youtube", 0).edit().putBoolean("on", false).commit()
    }

    @After
    fun stop() {
        alice.close()
        bob.close()
        scope.cancel()
        api.close()
    }

    /** Runs the main looper, its clock moving with real time, until [done]. */
    private fun waitFor(what: () -> Any?, seconds: Int = 30, step: Long = 20, done: () -> Boolean) {
        repeat((seconds * 1000 / step).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(step))
            Thread.sleep(step)
        }
        throw AssertionError("timed out: ${what()}")
    }

    /** Pairs the two by code and links them; returns (leader, follower). */
    private fun link(): Pair<Install, Install> = runBlocking {
        withTimeout(60_000) {
            val code = alice.hub.pairing.createCode()
            val (box, key) = bob.hub.pairing.deriveCodeKeys(code.code)
            val aliceAtBob = bob.hub.pairing.sendAnswer((bob.hub.pairing.checkOffer(box, key) as OkResult).offer)!!
            val bobAtAlice = alice.hub.sync().newFriends.single()
            alice.hub.startLoop()
            alice.hub.node.state.first { it is HostState.Running }
            bob.hub.connect(aliceAtBob, "")
            alice.hub.session.first { it is IncomingState }
            alice.hub.connect(bobAtAlice, "")
            val atAlice = alice.hub.session.first { it is ConnectedState } as ConnectedState
            bob.hub.session.first { it is ConnectedState }
            if (atAlice.leading) alice to bob else bob to alice
        }
    }

    @Test
    fun theFriendGetsTheTrackThroughTheLinkAndFollowsPlayPauseAndSeek() {
        val (lead, friend) = link()
        val song = lead.addSong("Tide")
        lead.player.setMediaItem(song)
        lead.player.prepare()
        lead.player.play()
        // The friend has no copy: it comes through the link and plays as a "co:" item.
        waitFor({ friend.player.currentMediaItem?.mediaId }) { friend.player.currentMediaItem?.mediaId == "co:hash-Tide" }
        assertEquals(File(lead.dir, "Tide.wav").readBytes().size.toLong(), File(friend.dir, "cache/co-media/hash-Tide").length())
        // Both play, at the same position.
        waitFor({ listOf(lead.player.isPlaying, friend.player.isPlaying, lead.player.positionMs(), friend.player.positionMs()) }) {
            lead.player.isPlaying && friend.player.isPlaying && abs(lead.player.positionMs() - friend.player.positionMs()) < 500
        }
        lead.player.pause()
        waitFor({ friend.player.playWhenReady }) { !friend.player.playWhenReady }
        lead.player.seekTo(20_000L)
        waitFor({ friend.player.positionMs() }) { abs(friend.player.positionMs() - 20_000L) < 500 }
        assertTrue(!friend.player.playWhenReady)
        // The friend picks a song of its own library to play for both: the leader gets it from the friend.
        val pick = friend.addSong("Reef")
        friend.hub.playRequests.tryEmit(PlayRequest(Song(30_000L, "hash-Reef", "Reef", "A", ""), true))
        waitFor({ lead.player.currentMediaItem?.mediaId }) { lead.player.currentMediaItem?.mediaId == "co:hash-Reef" }
        waitFor({ friend.player.currentMediaItem?.mediaId }) { friend.player.currentMediaItem?.mediaId == pick.mediaId }
    }

    /** Six session starts in a row, each end calling in turn: both friends' songs arrive every time. */
    @Test
    fun eachSessionStartBringsBothCatalogs() {
        alice.addSong("Tide")
        bob.addSong("Reef")
        link()
        bob.hub.startLoop()
        for (caller in listOf(null, alice, bob, alice, bob, alice)) {
            if (caller != null) {
                // One leaves, then calls the other back (off the main thread, which the sessions run on).
                val callee = if (caller === alice) bob else alice
                scope.launch { caller.hub.leave() }
                waitFor({ callee.hub.session.value }) { callee.hub.session.value !is ConnectedState }
                // The lists the last session left are dropped, so each session's own must fill them.
                for (end in listOf(alice, bob)) end.hub.theirCatalog.value = null
                scope.launch { caller.hub.connect(caller.hub.friends.value.single(), "") }
                waitFor({ callee.hub.session.value }) { callee.hub.session.value is IncomingState }
                scope.launch { callee.hub.connect(callee.hub.friends.value.single(), "") }
                // In 1 ms steps each end's session starts as it connects, the first one's catalog out before the other reads;
                // the call has no knock, so no relay of it meets the last call's hello and goodbye ("Connection lost").
                waitFor({ caller.hub.session.value to callee.hub.session.value }, step = 1) { caller.hub.session.value is ConnectedState && callee.hub.session.value is ConnectedState }
            }
            waitFor({ listOf(alice.hub.friendSongs.value, bob.hub.friendSongs.value) }) {
                alice.hub.friendSongs.value?.singleOrNull()?.title == "Reef" && bob.hub.friendSongs.value?.singleOrNull()?.title == "Tide"
            }
        }
    }

    @Test
    fun aTrackTheLeaderNoLongerHasIsNotFetchedAndTheFriendIsTold() {
        val (lead, friend) = link()
        val song = lead.addSong("Gone")
        File(lead.dir, "Gone.wav").delete()
        lead.player.setMediaItem(song)
        lead.player.prepare()
        // The leader answers the request with "not here": the friend gives up at once (not after
        // the 20 s wait) and queues nothing.
        waitFor({ friend.notice() }, seconds = 10) { friend.notice() == "couldn't get \"Gone\"" }
        assertEquals(0, friend.player.mediaItemCount)
    }
}
